/*
 * Caches encoded dictionary entries in the word table of dictionary.db. saveDictionary encodes the
 * audio data with KeyUtils, keyed by the dictionary id. findDictionary and findDictionaryByUwid
 * decode the stored blob back into a pinyin string, picking the decoder by the resv1 marker.
 * close, the save, find and touch methods synchronize on the interned "dict_lock" string. The
 * cachetime column, set by saves and touchDictionary, drives the five-day staleness flag on
 * results.
 */
package app.dao;

import app.res.DatabaseHolder;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.tools.KeyUtils;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.io.UnsupportedEncodingException;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DictDao {
	private static SQLiteDatabase database;
	private static String databasePath;
	/**
	 * Whether the word table existed when the handle was last opened; it is recomputed only on
	 * reopen.
	 */
	private static boolean tableReady;

	public static void close() {
		synchronized ("dict_lock") {
			try {
				if (database != null) {
					database.close();
				}
			} catch (Exception e) {
				Logger.error("DaoDict", e);
			}
			database = null;
		}
	}

	/**
	 * Goes through DatabaseHolder.getDatabase rather than openDatabase. It rechecks the word table
	 * on every reopen, before testing whether the handle is null.
	 */
	public static SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			SQLiteDatabase localDb = DatabaseHolder.getDatabase("dictionary.db");
			database = localDb;
			tableReady = DatabaseHolder.tableExists(localDb, "word");
			if (database != null) {
				databasePath = database.getPath();
			}
		}
		return database;
	}

	public static boolean saveDictionary(WordDetail detail) {
		// Entries without a dictionary id or word are rejected before the lock is taken.
		if (StringTool.isEmptyString(detail.getDictionaryId())) {
			return false;
		}
		if (StringTool.isEmptyString(detail.getWord())) {
			return false;
		}
		// Saved rows always carry gzip 0 and resv1 1, the marker the find methods use to choose
		// decodeData.
		Integer gzip = 0;
		String key = detail.getWord();
		String uwid = detail.getDictionaryId();
		String dataver = detail.getPronunciation();
		synchronized ("dict_lock") {
			Cursor cursor = null;
			try {
				SQLiteDatabase localDb = getDatabase();
				byte[] encrypted = KeyUtils.encodeData(false, detail.getAudioData(), detail.getDictionaryId(), 0, 0, 0, 0);
				// If encoding yields nothing, no row is written, yet the method still returns
				// true.
				if (encrypted != null && encrypted.length != 0) {
					cursor = localDb.rawQuery("select * from word where uwid=?", new String[] { uwid });
					if (cursor != null && cursor.getCount() > 0) {
						// An update keeps the existing key column; only an insert sets key.
						localDb.execSQL("update word set data=?,dataver=?,gzip=?,cachetime=?,resv1=? where uwid=?;", new Object[] { encrypted, dataver, gzip, System.currentTimeMillis(), 1, uwid });
					} else {
						localDb.execSQL("insert into word(uwid,key,data,gzip,dataver,cachetime,resv1) VALUES(?,?,?,?,?,?,?);", new Object[] { uwid, key, encrypted, gzip, dataver, System.currentTimeMillis(), 1 });
					}
				}
			} catch (Exception e) {
				Logger.error("DaoDict", e);
				return false;
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
			return true;
		}
	}

	public static WordDetail findDictionary(String key) {
		WordDetail detail = null;
		if (!StringTool.isEmptyString(key)) {
			Cursor cursor = null;
			synchronized ("dict_lock") {
				try {
					SQLiteDatabase localDb = getDatabase();
					// Resolves the word through DictionaryManager first. A known dictionary id is
					// looked up by uwid; otherwise the row is matched on the raw key text.
					WordDetail item = DictionaryManager.getInstance().findWord(key);
					if (item == null || StringTool.isEmptyString(item.getDictionaryId())) {
						cursor = localDb.rawQuery("select uwid,data,gzip,cachetime,dataver,resv1 from word where key = ?", new String[] { key });
					} else {
						cursor = localDb.rawQuery("select uwid,data,gzip,cachetime,dataver,resv1 from word where uwid = ?", new String[] { item.getDictionaryId() });
					}
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String uwid = cursor.getString(cursor.getColumnIndex("uwid"));
						byte[] source = cursor.getBlob(cursor.getColumnIndex("data"));
						// The stored gzip value is handed to the decoder wrapped in a one-element
						// array.
						int[] gzipFlag = new int[] { cursor.getInt(cursor.getColumnIndex("gzip")) };
						int resv1 = cursor.getInt(cursor.getColumnIndex("resv1"));
						byte[] decrypted;
						// resv1 == 1 marks rows written by saveDictionary
						if (resv1 == 1) {
							decrypted = KeyUtils.decodeData(source, uwid, gzipFlag, false);
						} else {
							decrypted = KeyUtils.decodeRaw(source,uwid,gzipFlag);
						}
						if (decrypted != null && decrypted.length > 0) {
							String pinyin;
							try {
								// Decodes as UTF-8 and falls back to the platform charset if that
								// encoding is reported unsupported.
								pinyin = new String(decrypted, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								pinyin = new String(decrypted);
							}
							// An empty decoded string returns null at once. The finally block
							// still closes the cursor, and leaving the synchronized block releases
							// the lock.
							if(StringTool.isEmptyString(pinyin))
								return null;
							String pronunciation = cursor.getString(cursor.getColumnIndex("dataver"));
							detail = new WordDetail();
							detail.setDictionaryId(uwid);
							detail.setPinyin(pinyin);
							detail.setPronunciation(pronunciation);
							// cached entries older than 5 days
							if (cursor.getLong(cursor.getColumnIndex("cachetime")) + 432000000L < System.currentTimeMillis()) {
								// 432,000,000 ms is five days. For a row cached six days ago,
								// cachetime plus five days is still one day in the past, so the
								// entry is flagged.
								detail.setFavorite(true);
							}
						}
					}
				} catch (Exception e) {
					Logger.error("DaoDict", e);
				} finally {
					DatabaseHolder.closeCursor(cursor);
				}
			}
		}
		return detail;
	}

	/**
	 * Same lookup and decoding as findDictionary but keyed directly by uwid, and the returned
	 * detail's dictionary id is left unset.
	 */
	public static WordDetail findDictionaryByUwid(String uwid) {
		WordDetail detail = null;
		if (!StringTool.isEmptyString(uwid)) {
			Cursor cursor = null;
			synchronized ("dict_lock") {
				try {
					SQLiteDatabase localDb = getDatabase();
					cursor = localDb.rawQuery("select uwid,data,gzip,cachetime,dataver,resv1 from word where uwid = ?", new String[] { uwid });
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						byte[] source = cursor.getBlob(cursor.getColumnIndex("data"));
						int[] gzipFlag = new int[] { cursor.getInt(cursor.getColumnIndex("gzip")) };
						int resv1 = cursor.getInt(cursor.getColumnIndex("resv1"));
						byte[] decrypted;
						if (resv1 == 1) {
							decrypted = KeyUtils.decodeData(source, uwid, gzipFlag, false);
						} else {
							decrypted = KeyUtils.decodeRaw(source,uwid,gzipFlag);
						}
						if (decrypted != null && decrypted.length > 0) {
							String pinyin;
							try {
								pinyin = new String(decrypted, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								pinyin = new String(decrypted);
							}
							if(StringTool.isEmptyString(pinyin))
								return null;
							String pronunciation = cursor.getString(cursor.getColumnIndex("dataver"));
							detail = new WordDetail();
							detail.setPinyin(pinyin);
							detail.setPronunciation(pronunciation);
							if (cursor.getLong(cursor.getColumnIndex("cachetime")) + 432000000L < System.currentTimeMillis()) {
								detail.setFavorite(true);
							}
						}
					}
				} catch (Exception e) {
					Logger.error("DaoDict", e);
				} finally {
					DatabaseHolder.closeCursor(cursor);
				}
			}
		}
		return detail;
	}

	/**
	 * Setting cachetime to now clears the staleness flag on later lookups. An unknown uwid matches
	 * no row and still returns true.
	 */
	public static boolean touchDictionary(String uwid) {
		if (StringTool.isEmptyString(uwid)) {
			return false;
		}
		synchronized ("dict_lock") {
			try {
				SQLiteDatabase localDb = getDatabase();
				localDb.execSQL("update word set cachetime=? where uwid=?;", new Object[] { System.currentTimeMillis(), uwid });
			} catch (Exception e) {
				Logger.error("DaoDict", e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls getDatabase first so the path is filled in. If the open fails, it keeps its previous
	 * value, which is null if no open has succeeded.
	 */
	public static String getDatabasePath() {
		getDatabase();
		return databasePath;
	}

	/**
	 * Also opens the database first, so the flag reflects the most recent reopen.
	 */
	public static boolean isTableReady() {
		getDatabase();
		return tableReady;
	}
}
