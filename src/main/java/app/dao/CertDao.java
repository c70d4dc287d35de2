/*
 * Stores and reads per-user certificate strings in the user_cert_info table of user.db, which
 * getDatabase opens lazily. Each public operation is synchronized on the class and logs and
 * swallows any exception. When no user is active, saveCert stores the row under uid "0", and
 * clearDefaultCert removes those rows.
 */
package app.dao;

import app.res.DatabaseHolder;
import app.account.AccountInfo;
import app.account.TokenRecord;

import cn.telleto.android.digitize.tools.Logger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CertDao {
	private static String tag = "DaoCert";
	private static SQLiteDatabase database;

	/**
	 * Reopens user.db whenever the cached handle is null or closed. If it comes back null, the
	 * caller's statement throws, and that exception is caught and logged.
	 */
	public static SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = DatabaseHolder.openDatabase("user.db");
		}
		return database;
	}

	public static synchronized void saveCert(String cert) {
		SQLiteDatabase localDb = getDatabase();
		try {
			AccountInfo account = UserDao.getActiveUser();
			// Stores the current time in milliseconds as cert_time, which findCert compares
			// against its 15-day threshold.
			localDb.execSQL("replace into user_cert_info(uid,cert,cert_time) VALUES(?,?,?);", new Object[] { account == null ? "0" : account.uid, cert, System.currentTimeMillis() });
		} catch (Exception e) {
			Logger.error(tag, e);
		}
	}

	public static synchronized void clearAll() {
		try {
			SQLiteDatabase localDb = getDatabase();
			localDb.execSQL("delete from user_cert_info;");
		} catch (Exception e) {
			Logger.error(tag, e);
		}
	}

	public static synchronized void clearDefaultCert() {
		try {
			SQLiteDatabase localDb = getDatabase();
			localDb.execSQL("delete from user_cert_info where uid=0;");
		} catch (Exception e) {
			Logger.error(tag, e);
		}
	}

	public static synchronized TokenRecord findCert(String uid) {
		TokenRecord tokenRecord = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase localDb = getDatabase();
			cursor = localDb.rawQuery("select * from user_cert_info where uid=?", new String[] { uid });
			if (DatabaseHolder.hasRows(cursor)) {
				cursor.moveToFirst();
				TokenRecord record = new TokenRecord();
				// Columns map onto differently named fields: uid goes into url, cert into
				// localPath, and the save time into expireTime.
				record.url = cursor.getString(cursor.getColumnIndex("uid"));
				record.localPath = cursor.getString(cursor.getColumnIndex("cert"));
				// Example: a row saved 16 days ago gives 1,382,400,000 ms elapsed, which is above
				// 1,296,000,000, so cached becomes true. The method returns null when no row
				// matches or on error.
				record.expireTime = cursor.getLong(cursor.getColumnIndex("cert_time"));
				// older than 15 days
				record.cached = (System.currentTimeMillis() - record.expireTime > 1296000000L);
				tokenRecord = record;
			}
		} catch (Exception e) {
			Logger.error(tag, e);
		} finally {
			DatabaseHolder.closeCursor(cursor);
		}
		return tokenRecord;
	}
}
