/*
 * Stores the signed-in account, order data, downloaded message records and network mappings in
 * user.db. Nearly all methods are synchronized on the class and share one cached connection from
 * getDatabase, which stays open until closeDatabase closes and clears it. Saving an account first
 * sets auth to -1 on every user_info row and then writes the new row, so getActiveUser finds the
 * row whose auth is not -1. Message rows carry a flag where 1 means unread: countUnreadMessages
 * counts those and markMessagesRead turns them to 0.
 */
package app.dao;

import app.res.DatabaseHolder;
import android.content.ContentValues;

import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import app.account.AccountInfo;
import app.account.DownloadRecord;
import app.account.LoginSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UserDao {
  private static String           logTag   = "DaoUserInfo";

  /**
   * Shared by every method here; only closeDatabase clears it, and getDatabase reopens it when it
   * is null or closed.
   */
  private static SQLiteDatabase   database = null;

  /**
   * Inserts each record whose timestamp is not yet in user_message, so message_time works as the
   * duplicate key. The flag is 0 (read) when limit10 is true and 1 (unread) otherwise. An
   * exception stops the loop, leaving earlier inserts in place, and returns false.
   */
  public synchronized static boolean saveUserMessages(List<DownloadRecord> messages, boolean limit10) {
    SQLiteDatabase db;
    Cursor cursor = null;

    if (StringTool.isListEmpty(messages)) {
      return false;
    }

    try {
      db = getDatabase();
      for (int i = 0; i < messages.size(); i++) {
        DownloadRecord message = messages.get(i);
        String sql = "select * from " + "user_message" + " where message_time = ?";
        cursor = db.rawQuery(sql, new String[] { String.valueOf(message.getTimestamp()) });
        if (!DatabaseHolder.hasRows(cursor)) {
          if (limit10) {
            sql = "INSERT INTO user_message(message_time,message_type,message_content,message_flag) VALUES(?,?,?,?);";
            db.execSQL(sql, new Object[] { message.getTimestamp(), message.getSize(), message.getPath(), "0" });
          } else {
            sql = "INSERT INTO user_message(message_time,message_type,message_content,message_flag) VALUES(?,?,?,?);";
            db.execSQL(sql, new Object[] { message.getTimestamp(), message.getSize(), message.getPath(), "1" });
          }
        }

        // Closes each lookup cursor inside the loop so only the latest one can still be open when
        // the finally block runs.
        DatabaseHolder.closeCursor(cursor);
      }
    } catch (Exception e) {
      Logger.error(logTag, e);
      return false;
    } finally {
      DatabaseHolder.closeCursor(cursor);
    }

    return true;
  }

  /**
   * Marks every user_info row as not active by setting auth to -1; returns the number of rows
   * changed, or 0 on error.
   */
  public synchronized static int invalidateAuth() {
    SQLiteDatabase db = getDatabase();

    try {
      ContentValues values = new ContentValues();
      values.put("auth", "-1");

      return db.update("user_info", values, null, null);
    } catch (Exception e) {
      Logger.error(logTag, e);
      return 0;
    }
  }

  /**
   * Closes the shared connection and sets it to null even if closing throws, so the next
   * getDatabase call opens a fresh one.
   */
  public synchronized static void closeDatabase() {

    try {
      if (database != null) {
        database.close();
      }
    } catch (Exception e) {
      Logger.error(logTag, e);
    }

    database = null;
  }

  /**
   * Returns the number of deleted rows for the uid, or 0 on error.
   */
  public synchronized static int deleteUser(String uid) {
    SQLiteDatabase db = getDatabase();

    try {
      return db.delete("user_info", "uid=?", new String[] { uid });
    } catch (Exception e) {
      Logger.error(logTag, e);
      return 0;
    }
  }

  /**
   * Returns records oldest first, skipping any that fail isValid; returns null when the table is
   * empty or the read fails. Column 0 is not read.
   */
  public synchronized static List<DownloadRecord> getUserMessages() {
    SQLiteDatabase db;
    Cursor cursor = null;

    try {
      db = getDatabase();
      String sql = "select * from " + "user_message" + " order by message_time asc";
      cursor = db.rawQuery(sql, null);

      if (DatabaseHolder.hasRows(cursor)) {
        List<DownloadRecord> list = new ArrayList<DownloadRecord>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          DownloadRecord item = new DownloadRecord();
          item.setTimestamp(cursor.getLong(1));
          item.setSize(cursor.getInt(2));
          item.setPath(cursor.getString(3));
          if (item.isValid()) {
            list.add(item);
          }

          cursor.moveToNext();
        }

        return list;
      }

    } catch (Exception e) {
      Logger.error(logTag, e);
    } finally {

      DatabaseHolder.closeCursor(cursor);
    }

    return null;
  }

  /**
   * Returns the largest stored message_time, or 0 if the query fails.
   */
  public synchronized static long getLastMessageTime() {
    long lastTime = 0;
    Cursor cursor = null;
    SQLiteDatabase db = null;

    try {
      db = getDatabase();
      String sql = "select max(message_time) from " + "user_message";
      cursor = db.rawQuery(sql, null);

      if (DatabaseHolder.hasRows(cursor)) {
        cursor.moveToFirst();
        lastTime = cursor.getLong(0);
      }
    } catch (Exception e) {
      Logger.error(logTag, e);
    } finally {
      DatabaseHolder.closeCursor(cursor);
    }

    return lastTime;
  }

  /**
   * Looks up the data column of the first network_mapping row for the id; null for an empty id, no
   * match or an error.
   */
  public synchronized static String getNetworkMapping(String networkId) {
    if (StringTool.isEmptyString(networkId)) {
      return null;
    }

    SQLiteDatabase db = null;
    Cursor cursor = null;

    try {
      db = getDatabase();
      if (db == null) {
        return null;
      }

      String sql = "select * from " + "network_mapping" + " where net_work_id=?";
      String[] args = { networkId };
      cursor = db.rawQuery(sql, args);

      if (DatabaseHolder.hasRows(cursor)) {
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex("data"));
      }
    } catch (Exception e) {
      Logger.error(logTag, e);
    } finally {
      DatabaseHolder.closeCursor(cursor);
    }

    return null;
  }

  /**
   * Reads the first order_info row: column 0 becomes the name and column 1 the token, matching the
   * orderid and ordertype values written by replaceOrderInfo.
   */
  public synchronized static LoginSession getOrderInfo() {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    LoginSession orderInfo = null;
    try {
      db = getDatabase();
      String sql = "select * from order_info";
      cursor = db.rawQuery(sql, null);

      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        String orderID = cursor.getString(0);
        String token = cursor.getString(1);
        orderInfo = new LoginSession();
        orderInfo.setName(orderID);
        orderInfo.setToken(token);
      }
    } catch (Exception e) {
      Logger.error(logTag, e);
      orderInfo = null;
    } finally {
      DatabaseHolder.closeCursor(cursor);
    }

    return orderInfo;
  }

  /**
   * Lists at most ten accounts with login_type 4, newest login first; returns an empty list when
   * none match and null on error.
   */
  public synchronized static List<AccountInfo> getRecentUsers() {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    List<AccountInfo> userInfoList = new ArrayList<AccountInfo>();
    try {
      db = getDatabase();
      String sql = "select * from " + "user_info" + " where login_type=? order by login_time desc limit 0,10";
      cursor = db.rawQuery(sql, new String[] { "4" });

      if (cursor != null && cursor.getCount() > 0) {
        // The cursor starts before the first row, so moveToNext reaches row one first and then
        // each following row.
        while (cursor.moveToNext()) {

          // login_time is copied into nickname as text, the reverse of saveAccount, which writes
          // nickname into login_time.
          long userId = cursor.getLong(cursor.getColumnIndex("login_time"));
          AccountInfo user = new AccountInfo();
          user.nickname = "" + userId;
          user.avatar = cursor.getString(cursor.getColumnIndex("openid"));
          user.userName = cursor.getString(cursor.getColumnIndex("user_name"));
          user.auth = cursor.getString(cursor.getColumnIndex("auth"));
          user.authority = cursor.getString(cursor.getColumnIndex("authority"));
          user.uid = cursor.getString(cursor.getColumnIndex("uid"));
          user.loginType = cursor.getString(cursor.getColumnIndex("login_type"));
          user.extra = cursor.getString(cursor.getColumnIndex("password"));
          user.isBuy = cursor.getInt(cursor.getColumnIndex("isbuy"));
          user.bindPhone = cursor.getString(cursor.getColumnIndex("bindphone"));
          userInfoList.add(user);
        }
      }
    } catch (Exception e) {
      Logger.error(logTag, e);
      return null;
    } finally {
      DatabaseHolder.closeCursor(cursor);
    }

    return userInfoList;
  }

  public synchronized static int countUnreadMessages() {
    int count = 0;
    Cursor cursor = null;

    try {
      SQLiteDatabase db = UserDao.getDatabase();
      String sql = "select count(*) from " + "user_message" + " where message_flag = ?";
      cursor = db.rawQuery(sql, new String[] { "1" });

      if (DatabaseHolder.hasRows(cursor)) {
        cursor.moveToFirst();
        count = cursor.getInt(0);
      }
    } catch (Exception e) {
      Logger.error(logTag, e);
    } finally {
      DatabaseHolder.closeCursor(cursor);
    }

    return count;
  }

  /**
   * Never returns null: a missing order or name gives an empty string.
   */
  public static String getOrderId() {
    String orderid = null;
    LoginSession orderInfo = UserDao.getOrderInfo();
    if (orderInfo != null) {
      orderid = orderInfo.getName();
    }

    if (orderid == null)
      orderid = "";

    return orderid;
  }

  /**
   * Returns the first user_info row whose auth is not -1, or null when there is none or the read
   * fails.
   */
  public synchronized static AccountInfo getActiveUser() {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    AccountInfo user = null;
    try {
      db = getDatabase();
      String sql = "select * from " + "user_info" + " where " + "auth" + "!=?";
      cursor = db.rawQuery(sql, new String[] { "-1" });

      if (cursor != null) {
        if (cursor.getCount() > 0) {
          if (cursor.moveToFirst()) {
            long userID = cursor.getLong(cursor.getColumnIndex("login_time"));
            user = new AccountInfo();
            user.nickname = "" + userID;
            user.avatar = cursor.getString(cursor.getColumnIndex("openid"));
            user.userName = cursor.getString(cursor.getColumnIndex("user_name"));
            user.auth = cursor.getString(cursor.getColumnIndex("auth"));
            user.authority = cursor.getString(cursor.getColumnIndex("authority"));
            user.uid = cursor.getString(cursor.getColumnIndex("uid"));
            user.loginType = cursor.getString(cursor.getColumnIndex("login_type"));
            user.extra = cursor.getString(cursor.getColumnIndex("password"));
            user.isBuy = cursor.getInt(cursor.getColumnIndex("isbuy"));
            user.bindPhone = cursor.getString(cursor.getColumnIndex("bindphone"));
            // true when the last login is more than 15 days ago
            user.loggedIn = System.currentTimeMillis() - userID > 15 * 24 * 60 * 60 * 1000;
          }
        }
      }

    } catch (Exception e) {
      Logger.error(logTag, e);
      user = null;
    } finally {
      DatabaseHolder.closeCursor(cursor);
    }

    return user;
  }

  /**
   * True only for an active user with isBuy equal to 1 and loggedIn set.
   */
  public synchronized static boolean hasValidPurchase() {
    AccountInfo activeUser = UserDao.getActiveUser();
    return activeUser != null && activeUser.isBuy == 1 && activeUser.loggedIn;
  }

  /**
   * Not synchronized, but every synchronized method here calls it while holding the class lock.
   */
  public static SQLiteDatabase getDatabase() {
    if (database == null || !database.isOpen()) {
      database = DatabaseHolder.openDatabase("user.db");
    }
    return database;
  }

  /**
   * Rejects an empty order id or token, then swaps the table contents in one transaction.
   */
  public synchronized static boolean replaceOrderInfo(String orderID, String token) {
    if (StringTool.isEmptyString(orderID)) {
      return false;
    }

    if (StringTool.isEmptyString(token)) {
      return false;
    }

    SQLiteDatabase db = getDatabase();

    try {
      db.beginTransaction();
      // Deleting before the insert leaves order_info with exactly one row after a successful call;
      // if either statement fails, endTransaction runs without setTransactionSuccessful and both
      // are rolled back.
      db.execSQL("delete from order_info");
      db.execSQL("insert into order_info(orderid,ordertype) VALUES(?,?);", new Object[] { orderID, token });
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.error(logTag, e);
      return false;
    } finally {
      if (db != null && db.inTransaction()) {
        db.endTransaction();
      }
    }

    return true;
  }

  /**
   * Makes the given account the active one: all rows are first marked with auth -1 outside the
   * transaction, then any row with the same uid is replaced by a fresh insert.
   */
  public synchronized static boolean saveAccount(AccountInfo account) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    invalidateAuth();
    try {
      db = getDatabase();
      db.beginTransaction();
      String sql = "select * from " + "user_info" + " where uid=?";
      cursor = db.rawQuery(sql, new String[] { account.uid });

      ContentValues values = new ContentValues();
      values.put("auth", account.auth);
      values.put("authority", account.authority);
      values.put("user_name", account.userName);
      values.put("login_type", account.loginType);
      values.put("openid", account.avatar);
      values.put("password", account.extra);
      values.put("uid", account.uid);
      values.put("isbuy", account.isBuy);
      values.put("bindphone", account.bindPhone);
      values.put("login_time", account.nickname);
      // Delete then insert keeps a single row per uid while writing every column from the account.
      if (cursor != null && cursor.getCount() > 0) {
        db.delete("user_info", "uid=?", new String[] { account.uid });
      }
      db.insert("user_info", null, values);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.error(logTag, e);
      return false;
    } finally {
      DatabaseHolder.closeCursor(cursor);
      if (db != null && db.inTransaction()) {
        db.endTransaction();
      }
    }
    return true;
  }

  /**
   * Turns every unread message (flag 1) into read (flag 0); returns false only if the update
   * throws.
   */
  public synchronized static boolean markMessagesRead() {

    try {
      SQLiteDatabase db = UserDao.getDatabase();
      String sql = "update " + "user_message" + " set " + "message_flag" + " = ? where " + "message_flag" + " = ?";
      db.execSQL(sql, new Object[] { 0, 1 });
      return true;
    } catch (Exception e) {
      Logger.error(logTag, e);
      return false;
    }
  }

  /**
   * Each map key is used as a column name of user_info and its value as the new text value for the
   * row with that uid; errors are only logged.
   */
  public synchronized static void updateUserFields(Map<String, String> map, String uid) {
    SQLiteDatabase db = UserDao.getDatabase();
    try {
      ContentValues values = new ContentValues();
      Set<String> keys = map.keySet();
      for (String fieldName : keys) {
        String value = map.get(fieldName);
        values.put(fieldName, value);
      }
      db.update("user_info", values, "uid=?", new String[] { uid });
    } catch (Exception e) {
      Logger.error(logTag, e);
    }

  }

  /**
   * Like saveAccount, but also empties order_info in the same transaction. invalidateAuth runs
   * before the null check, so all rows are already marked -1 even when a null account returns
   * false.
   */
  public synchronized static boolean saveAccountAndClearOrders(AccountInfo account) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    invalidateAuth();
    if (account == null)
      return false;
    try {
      db = getDatabase();
      db.beginTransaction();
      String sql = "select * from " + "user_info";
      cursor = db.rawQuery(sql, null);

      ContentValues values = new ContentValues();
      values.put("auth", account.auth);
      values.put("authority", account.authority);
      values.put("user_name", account.userName);
      values.put("login_type", account.loginType);
      values.put("openid", account.avatar);
      values.put("password", account.extra);
      values.put("uid", account.uid);
      values.put("isbuy", account.isBuy);
      values.put("bindphone", account.bindPhone);
      values.put("login_time", account.nickname);
      // The check only asks whether user_info has any row at all; the delete then removes rows for
      // this account's uid only.
      if (cursor != null && cursor.getCount() > 0) {
        db.delete("user_info", "uid=?", new String[] { account.uid });
      }
      db.insert("user_info", null, values);
      db.execSQL("delete from order_info");
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.error(logTag, e);
      return false;
    } finally {
      DatabaseHolder.closeCursor(cursor);
      if (db != null && db.inTransaction()) {
        db.endTransaction();
      }
    }
    return true;
  }

}
