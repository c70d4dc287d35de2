/*
 * Caches IP-to-location codes in the user_cityid table of cityid.db. saveCity and close
 * synchronize on the interned "city_lock" string, so they share one monitor with any other code
 * that locks the same literal. getDatabase and getCityCode run without that lock and reopen the
 * database on demand, and close drops the handle so the next call reopens it.
 */
package app.dao;

import app.res.DatabaseHolder;
import cn.telleto.android.digitize.tools.Logger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CityDao {
	private static SQLiteDatabase database;
	private static String databasePath;

	public static void close() {
		synchronized ("city_lock") {
			try {
				if (database != null) {
					database.close();
				}
			} catch (Exception e) {
				Logger.error("DaoCity", e);
			}
			// Cleared even when close throws, so getDatabase opens a fresh handle afterwards.
			database = null;
		}
	}

	public static SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = DatabaseHolder.openDatabase("cityid.db");
			if (database != null) {
				databasePath = database.getPath();
			}
		}
		return database;
	}

	/**
	 * Returns false when the database cannot be opened or a statement fails, and true after an
	 * update or insert.
	 */
	public static boolean saveCity(String ip, String cityid, String countryid) {
		synchronized ("city_lock") {
			Cursor cursor = null;
			try {
				SQLiteDatabase localDb = getDatabase();
				if (null == localDb) {
					return false;
				}
				Logger.debug("创建表中", "aa");
				// The lookup is by ip, and the update matches on ip and rewrites cityid and
				// countryid.
				cursor = localDb.rawQuery("select * from user_cityid  where ip = ?", new String[] { ip });
				if (DatabaseHolder.hasRows(cursor)) {
					localDb.execSQL("update user_cityid set cityid = ?, countryid = ? where  ip  = ?", new Object[] { cityid, countryid, ip });
				}else {
					localDb.execSQL("insert into user_cityid(ip,cityid , countryid ) values(?,?,?)", new Object[] { ip, cityid, countryid });
				}
			} catch (Exception e) {
				Logger.error("DaoCity", e);
				return false;
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
			return true;
		}
	}

	public static String getCityCode(String ip) {
		Cursor cursor = null;
		try {
			SQLiteDatabase localDb = getDatabase();
			cursor = localDb.rawQuery("select * from user_cityid where ip = ?", new String[] { ip });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String cityid = cursor.getString(cursor.getColumnIndex("cityid"));
				String countryid = cursor.getString(cursor.getColumnIndex("countryid"));
				// Concatenates with no separator: cityid "101" and countryid "86" give "10186". A
				// null column appears as the text "null". An empty string means no row or an
				// error.
				return  cityid + countryid ;
			} else {
				return "";
			}
		} catch (Exception e) {
			Logger.error("DaoCity", e);
			return "";
		} finally {
			DatabaseHolder.closeCursor(cursor);
		}
	}
}
