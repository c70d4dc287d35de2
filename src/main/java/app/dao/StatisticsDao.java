/*
 * Keeps a log of search requests in the sdk_request_log table of statistics.db. recordRequest adds
 * a row per request type and word, or extends the existing one. getRequestLogs reads up to 1000
 * rows back as SearchInfo objects, and deleteRequestLogs removes rows by id. Each method gets the
 * cached connection from getDatabase and passes it to DatabaseHolder.closeDatabase when done, so
 * getDatabase reopens it whenever the cached handle is no longer open.
 */
package app.dao;

import app.res.DatabaseHolder;
import cn.telleto.android.digitize.contentprovider.SearchInfo;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class StatisticsDao {
  private static String           logTag   = "DaoStatistics";

  /**
   * Connection cached across calls; getDatabase replaces it when it is null or closed.
   */
  private static SQLiteDatabase database = null;

  /**
   * Returns false for a null or empty list, a missing database or a failed delete, and true
   * otherwise, even when no row matched.
   */
  public static boolean deleteRequestLogs(List<SearchInfo> resultList) {
    if (StringTool.isListEmpty(resultList)) {
      return false;
    }

    // Builds a quoted, comma-separated id list from each item's mode, e.g. modes 3 and 7 give
    // '3','7', with no comma after the last item.
    StringBuffer values = new StringBuffer();
    for (int i = 0; i < resultList.size(); i++) {
      values.append("'");
      values.append(resultList.get(i).getMode());
      values.append("'");
      if (i < resultList.size() - 1) {
        values.append(",");
      }
    }

    SQLiteDatabase db = null;

    try {
      db = getDatabase();
      if (db == null) {
        return false;
      }
      db.execSQL("delete from sdk_request_log where sdk_request_id in (" + values.toString() + ")");
    } catch (Exception e) {
      Logger.error(logTag, e);
      return false;
    } finally {
      DatabaseHolder.closeDatabase(db);
    }

    return true;
  }

  /**
   * Returns null when the database is missing, the table has no rows or a read fails; otherwise
   * returns the rows read so far.
   */
  public static List<SearchInfo> getRequestLogs() {
    SQLiteDatabase db = null;
    Cursor cursor = null;

    try {
      db = getDatabase();
      if (db == null) {
        return null;
      }

      String sql = "select * from sdk_request_log";
      cursor = db.rawQuery(sql, null);

      if (DatabaseHolder.hasRows(cursor)) {
        // Caps the result at 1000 rows; the count is checked before moveToNext, so the loop stops
        // right after the 1000th item is added.
        int maxCount = 1000;
        int count = 0;

        List<SearchInfo> list = new ArrayList<SearchInfo>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          SearchInfo item = new SearchInfo();
          // Columns are read by position, so this mapping depends on the column order of
          // sdk_request_log.
          item.setMode(cursor.getInt(0));
          item.setWord(cursor.getString(1));
          item.setUwid(cursor.getString(2));
          item.setDefine(cursor.getString(3));
          list.add(item);

          count++;
          if (count == maxCount) {
            break;
          }

          cursor.moveToNext();
        }

        return list;
      }
    } catch (Exception e) {
      Logger.error(logTag, e);
    } finally {
      DatabaseHolder.closeCursor(cursor);
      DatabaseHolder.closeDatabase(db);
    }

    return null;
  }

  /**
   * Reopens statistics.db through DatabaseHolder when nothing is cached or the cached handle has
   * been closed, for example by an earlier call in this class.
   */
  public static SQLiteDatabase getDatabase() {
    if (database == null || !database.isOpen()) {
      database = DatabaseHolder.openDatabase("statistics.db");
    }

    return database;
  }

  /**
   * Returns false for an empty word, a missing database or a failed statement; true once the row
   * is inserted or updated.
   */
  public static boolean recordRequest(String word, int mode) {
    if (StringTool.isEmptyString(word)) {
      return false;
    }

    // Current time divided by 1000, stored as whole units in sdk_request_data.
    long timeStamp = TimeUtils.getCurrentTime() / 1000;
    SQLiteDatabase db = null;
    Cursor cursor = null;

    try {
      db = getDatabase();
      if (db == null) {
        return false;
      }

      String sql = "select sdk_request_data from sdk_request_log where sdk_request_type=? and sdk_request_user=?";
      String[] params = { String.valueOf(mode), word.toString() };

      cursor = db.rawQuery(sql, params);
      // One row per type and user: a match is extended, otherwise a new row is inserted.
      if (DatabaseHolder.hasRows(cursor)) {
        cursor.moveToFirst();
        sql = "update sdk_request_log set sdk_request_data=? where sdk_request_type=? and sdk_request_user=?";
        // Prepends the new timestamp to the stored list, so a row holding "100" becomes "200,100"
        // when recorded at 200; the newest value is always first.
        Object[] values = new Object[] { timeStamp + "," + cursor.getString(0), mode, word };
        db.execSQL(sql, values);
      } else {
        sql = "insert into sdk_request_log(sdk_request_type,sdk_request_user,sdk_request_data) VALUES(?,?,?)";
        // A new row starts its data list with the single current timestamp.
        Object[] values = new Object[] { mode, word, String.valueOf(timeStamp) };
        db.execSQL(sql, values);
      }
    } catch (Exception e) {
      Logger.error(logTag, e);
      return false;
    } finally {
      DatabaseHolder.closeCursor(cursor);
      DatabaseHolder.closeDatabase(db);
    }

    return true;
  }

}
