/*
 * Applies a server sync response, given as JSON, to the local SQLCipher database that holds
 * word-list categories, one word table per list, a familiarity table and word details. sync parses
 * the text and runs syncScbData on the "scb" part. It runs syncMemo on the "memo" part only when
 * the first pass succeeds, and it records the sync time only when both succeed. syncScbData routes
 * each category key to syncPlanReview or syncCategory, and syncCategory calls syncTableRows to
 * upsert and delete per-list rows and refresh counts. The static entry points syncScbText and
 * syncMemoDetails read other payloads with the same status/result layout. All four database passes
 * lock the same string literal and run in a transaction that is ended in finally and marked
 * successful only after its loop completes.
 */
package app.dictionary.parser;

import app.res.DatabaseHolder;
import app.dao.MemoDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Instances carry two values that live beyond one method call, scbId and verified, so syncScbData
 * and syncCategory are instance methods while the other passes are static.
 */
public class SyncDataParser {
    /**
     * Loaded from the settings' default category id at the start of syncScbData. syncCategory may
     * replace it when a negative local category id receives its server scb_id. It is written back
     * to settings only after the scb loop finishes and its transaction is marked successful.
     */
    public int scbId;
    /**
     * Set to true when the "scb" object has a "verify" key. Nothing shown sets it back to false,
     * so once set it stays true for later calls on the same instance.
     */
    public boolean verified = false;

    /**
     * Formats the current time in the device's default time zone. A new SimpleDateFormat is built
     * on each call because that class is not thread-safe. Used as the time of a newly inserted
     * syncTime row.
     */
    public static String currentTime() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Handles a category that syncScbData or syncScbText routes to the plan-review path. It first
     * finds the local row number, then applies the deleted_at, upgraded_to and created_at markers
     * in that order. Finally it decodes each numeric key's value into per-day rows of
     * plan_review_progress. The c argument only serves as a local cursor variable: it is
     * overwritten before use, and reassigning it here does not change the caller's variable.
     */
    private static void syncPlanReview(String auth,JSONObject object,SQLiteDatabase db,String categoryId,Cursor c) throws Exception {
        if(object==null||!StringTool.isNumeric(categoryId.trim())) return;
        JSONArray keyArr=object.names();
        if(keyArr==null||keyArr.length()==0) return;
        // Stays -1 when no local row matches this id and user. The delete and update below then
        // use -1 as their row number.
        int num=(-1);
        c=db.rawQuery("select num from categoery where categoryId = ? and auth =?",new String[]{categoryId.trim(),auth});
        if(DatabaseHolder.hasRows(c)) {
            c.moveToFirst();
            num=c.getInt(0);
        }
        DatabaseHolder.closeCursor(c);
        String deleteter=JsonHelper.optString(object,"deleted_at");
        // Any non-empty deleted_at removes the category row and clears the whole
        // plan_review_progress table, with no filter on auth. Processing of this object then
        // continues.
        if(!StringTool.isEmptyString(deleteter)) {//已删除
            db.execSQL("delete from categoery where num = ?",new Object[]{num});
            db.execSQL("delete from  plan_review_progress");
        }
        String upgradedTo=JsonHelper.optString(object,"upgraded_to");
        // A numeric upgraded_to renames the local row's categoryId and stores the new id as the
        // settings' progress table id.
        if(StringTool.isNumeric(upgradedTo)) {
            db.execSQL("update categoery set categoryId = ? where num=?",new Object[]{upgradedTo,num});
            SettingsStore.getInstance().setProgressTableId(upgradedTo);
        }
        String cretor=JsonHelper.optString(object,"created_at");
        // A non-empty created_at inserts a new category row one number above the current maximum.
        // Example: max(num) 7 gives num 8. The row has zero counters and the fixed table name
        // plan_review_progress, and its time comes from the "nupdated_at" key.
        if(!StringTool.isEmptyString(cretor)) {
            String ver = JsonHelper.optString(object, "ver");

            String name = JsonHelper.optString(object, "name");

            String time = JsonHelper.optString(object, "nupdated_at");

            c=db.rawQuery("select max(num) from categoery",null);
            if(DatabaseHolder.hasRows(c)) {
                // moveToNext from the cursor's start position lands on the single row that max()
                // returns.
                c.moveToNext();
                num=c.getInt(0);
            }
            DatabaseHolder.closeCursor(c);
            db.execSQL("insert into categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",new Object[]{num+1,categoryId,name,auth,ver,time,0,0,0,"plan_review_progress"});
        }
        DatabaseHolder.closeCursor(c);
        // Each numeric key is a uwid whose value reads "updateTime|code,code,...". Each code packs
        // a status in its low three bits and a day number in the remaining bits. Both are upserted
        // into plan_review_progress, keyed by auth, uwid and day, with is_sync "1".
        int l=keyArr.length();
        for(int i=0;i<l;i++) {
            String k=keyArr.getString(i);
            if (StringTool.isNumeric(k)) {
                String value = JsonHelper.optString(object, k);
                if (!StringTool.isEmptyString(value)) {
                    // Values without a bar are skipped. Only the text after the first bar is split
                    // into codes.
                    if (value.contains("|")) {
                        String updateTmp=value.substring(0,value.indexOf("|"));
                        String datasStr = value.substring(value.indexOf("|") + 1);
                        String[] data = datasStr.split(",");
                        if (data != null && data.length>0) {
                            for (String dataT : data) {
                                if(StringTool.isNumeric(dataT)) {
                                    int dataI = Integer.parseInt(dataT);
                                    // Worked example: code 29 gives status 29 & 7 = 5 and day 29
                                    // >> 3 = 3. Code 16 gives status 0 and day 2.
                                    String status = String.valueOf(dataI & 7);
                                    int day = dataI >> 3;
                                    //update_time,status,is_sync
                                    c = db.rawQuery("select * from plan_review_progress where auth=? and uwid = ? and day = ?", new String[]{auth, k, String.valueOf(day)});
                                    // An existing row for the same user, word and day is
                                    // overwritten; otherwise a new one is inserted. Either way the
                                    // row's update_time is the text before the bar.
                                    if (DatabaseHolder.hasRows(c)) {
                                        db.execSQL("update plan_review_progress set status=?,is_sync=?,update_time=? where auth=? and uwid = ? and day = ?", new Object[]{status,"1",updateTmp,auth, k, day});
                                    } else {
                                        db.execSQL("insert into plan_review_progress(auth,uwid,day,status,is_sync,update_time) VALUES(?,?,?,?,?,?)", new Object[]{auth,k, day, status,"1",updateTmp});
                                    }
                                    DatabaseHolder.closeCursor(c);
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Syncs one word-list category and its word table, choosing by deleted_at. A value of "0"
     * refreshes the version and name, clears stat and syncs the rows. Any other non-empty value
     * deletes the category and drops its table. An empty value creates the category and table when
     * no usable local row exists, or else updates it, and then syncs the rows.
     */
    private void syncCategory(String auth,JSONObject object,SQLiteDatabase db,String categoryId,Cursor c) throws Exception {
        // The trimmed id is used for the lookup and the numeric check.
        if(object==null||!StringTool.isNumeric(categoryId.trim())) return;
        int num=(-1);
        String tableName = null;
        c=db.rawQuery("select num,tableName from categoery where categoryId = ? and auth =?",new String[]{categoryId.trim(),auth});
        if(DatabaseHolder.hasRows(c)) {
            c.moveToFirst();
            num=c.getInt(0);
            tableName=c.getString(1);
        }
        DatabaseHolder.closeCursor(c);
        String deleteter=JsonHelper.optString(object, "deleted_at");
        if(deleteter.length()>0) {//已删除
            if ("0".equals(deleteter))
            {
                String ver = JsonHelper.optString(object, "ver");

                String name = JsonHelper.optString(object, "name");
                // Only an existing local row is updated. When no row was found, tableName is still
                // null, so syncTableRows returns at once and nothing else happens.
                if (num > 0) {
                    if (ver.length() > 0) {
                        db.execSQL("update categoery set version=? where num=?", new Object[]{ver, num});
                    }
                    if (name.length() > 0) {
                        db.execSQL("update categoery set name=? where num=?", new Object[]{name, num});
                    }
                    // stat 0 is the value every sync pass writes once a row agrees with the
                    // server.
                    db.execSQL("update categoery set stat=? where num=?", new Object[]{0,num});
                }
                syncTableRows(tableName,object,db,num,c);

            }
            else
            {
                // The table name is concatenated into the SQL because identifiers cannot be bound
                // as parameters.
                db.execSQL("delete from categoery where num = ?", new Object[]{num});
                if (tableName != null && tableName.length() > 0) {
                    db.execSQL("drop table " + tableName + ";");
                }
            }
        }
        else
        {
            String ver = JsonHelper.optString(object, "ver");

            String time = JsonHelper.optString(object, "nupdated_at");

            String name = JsonHelper.optString(object, "name");
            // The id was checked as numeric earlier, but a value too large for an int throws here.
            // The exception rolls back the caller's whole transaction.
            int categoryID= Integer.parseInt(categoryId.trim());
            // A new category needs a non-empty name. Without one, tableName stays null and the
            // syncTableRows call below returns at once.
            if(tableName==null||tableName.trim().length()<=0||num<=0) {
                if(name.trim().length()>0) {
                    c=db.rawQuery("select max(num) from categoery",null);
                    if(c!=null&&c.getCount()>0) {
                        c.moveToNext();
                        num=c.getInt(0);
                    }
                    if(c!=null) {
                        c.close();
                        c=null;
                    }
                    // The new row number is one above the current maximum. Example: max 4 gives
                    // num 5.
                    num++;
                    // Each new list gets its own table named "scb" plus the current time in
                    // milliseconds. Its columns are uwid, time, stat and crt_time, in that order,
                    // and syncTableRows reads them by position.
                    tableName = "scb" + System.currentTimeMillis();
                    db.execSQL("insert into categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);", new Object[]{num, categoryID, name, auth, ver, time, 0, 0, 0, tableName});
                    db.execSQL("CREATE TABLE " + tableName + "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");

                }
            }
            else {
                // A negative id belongs to a locally created category, and the server reply
                // carries its real id in scb_id. If that category is the default one, scbId
                // follows it. Example: local -2, scbId -2 and scb_id "57" move both the row and
                // the default to 57.
                if(categoryID < 0){
                    if(scbId == categoryID) {
                        scbId = Integer.parseInt(JsonHelper.optString(object, "scb_id"));
                    }
                    categoryID = Integer.parseInt(JsonHelper.optString(object, "scb_id"));
                }
                // When time is present, the row is updated only if name and ver are both
                // non-empty; otherwise nothing changes, not even categoryId. When time is absent,
                // a non-empty ver updates the id and version.
                if (time.length() > 0) {
                    if (name.trim().length() > 0 && ver.length() > 0) {
                        db.execSQL("update categoery set categoryId=?,name=?,version=?,time=?,stat=? where num=?", new Object[]{categoryID, name, ver, time, 0, num});
                    }
                } else if (ver.length() > 0) {
                    db.execSQL("update categoery set categoryId=?,version=?,stat=? where num=?", new Object[]{categoryID, ver, 0, num});

                }
            }



            // Runs both for a freshly created category and for an existing one.
            syncTableRows(tableName,object,db,num,c);
        }



    }

    /**
     * Applies the "memo" part: {"status":"OK","result":{"ver":..., "<uwid>":"time|level"}}. It
     * stores a numeric ver in syncTime, upserts one familiar row per word, then sets stat 0 on
     * every familiar row of this user. A missing "memo" or "status" key returns false. A missing
     * "result" counts as success.
     */
    private static boolean syncMemo(String auth, JSONObject obj) {
        // String literals with equal text are one interned object, so this block excludes the
        // other passes in this class that lock on the same text.
        synchronized ("scbdb_lock") {
            boolean res = false;
            SQLiteDatabase db = null;
            Cursor c = null;
                try {
                    if (obj.has("memo")) {
                        JSONObject memoObj = obj.getJSONObject("memo");
                        if (memoObj == null) return res;
                        if (memoObj.has("status")) {
                            if (!"OK".equals(JsonHelper.optString(memoObj, "status")))
                                return res;
                            if (memoObj.has("result")) {
                                JSONObject result = memoObj.getJSONObject("result");
                                if (result == null) return res;
                                JSONArray keyArr = result.names();
                                if (!JsonHelper.hasItems(keyArr)) return res;
                                db = MemoDao.getDatabase();
                                if (db == null) return res;
                                // From here on, any exception leaves the transaction without
                                // setTransactionSuccessful, so endTransaction in finally rolls
                                // back every write of this pass.
                                db.beginTransaction();
                                String version = JsonHelper.optString(result, "ver");
                                if (version.length() > 0) {
                                    // A non-numeric ver is ignored. An existing syncTime row gets
                                    // only its version changed, while a new row also gets the
                                    // current time.
                                    if (StringTool.isNumeric(version)) {
                                        c = db.rawQuery("select * from syncTime where auth=?", new String[]{auth});
                                        if (c != null && c.getCount() > 0) {
                                            db.execSQL("update syncTime set version=? where auth = ? ", new Object[]{version, auth});
                                        } else {
                                            db.execSQL("insert into syncTime(auth,time,version) values(?,?,?);", new Object[]{auth, currentTime(), version});
                                        }
                                        if (c != null) {
                                            c.close();
                                            c = null;
                                        }
                                    }
                                }
                                // New familiar rows are numbered upward from the current maximum.
                                // Example: max 12 gives 13 to the first inserted word and 14 to
                                // the next. Updated rows keep their number.
                                c = db.rawQuery("select max(num) from familiar", null);
                                int num = 1;
                                if (DatabaseHolder.hasRows(c)) {
                                    c.moveToNext();
                                    num = c.getInt(0);
                                }
                                DatabaseHolder.closeCursor(c);
                                int l = keyArr.length();
                                for (int i = 0; i < l; i++) {
                                    String k = keyArr.getString(i);
                                    if (!StringTool.isNumeric(k)) continue;
                                    String datas = JsonHelper.optString(result, k);
                                    // Example: "1234|3" has its bar at index 4, so time is "1234"
                                    // and level is "3". Values without a bar, or starting with
                                    // one, are skipped.
                                    int index = datas.indexOf('|');
                                    if (datas.length() <= 0 || index <= 0)
                                        continue;
                                    c = db.rawQuery("select auth from familiar where auth = ? and uwid =?", new String[]{auth, k});
                                    if (DatabaseHolder.hasRows(c)) {
                                        db.execSQL("update familiar set time=?,stat=?,level=? where auth = ? and uwid =?", new Object[]{datas.substring(0, index), 0, datas.substring(index + 1), auth, k});
                                    } else {
                                        db.execSQL("insert into familiar(num,auth,uwid,time,level,stat) values(?,?,?,?,?,?);", new Object[]{++num, auth, k, datas.substring(0, index), datas.substring(index + 1), 0});
                                    }
                                    DatabaseHolder.closeCursor(c);
                                }

                                // After the upserts, each of this user's rows whose stat is not 0
                                // is reset to 0, one row at a time.
                                c = db.rawQuery("select num from familiar where auth=? and stat != ?", new String[]{auth, "0"});
                                if (DatabaseHolder.hasRows(c)) {
                                    int raw = -1;
                                    c.moveToFirst();
                                    while (!c.isAfterLast()) {
                                        raw = c.getInt(0);
                                        db.execSQL("update familiar set stat=? where num = ?", new Object[]{0, raw});
                                        c.moveToNext();
                                    }
                                }
                                DatabaseHolder.closeCursor(c);
                                res = true;
                                db.setTransactionSuccessful();
                            } else {
                                // no result part counts as success
                                res = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // The error is logged and false returned. The finally block then rolls back
                    // because the transaction was never marked successful.
                    Logger.error("SyncDataParser", e);
                    res = false;
                } finally {
                    DatabaseHolder.closeCursor(c);
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            return res;
        }
    }

    /**
     * Applies the "scb" part inside one transaction. Every result key must parse as an int and map
     * to a JSON object, or the whole pass fails and rolls back. A status other than "OK" or an
     * empty result also returns false. A missing "result" counts as success.
     */
    private boolean syncScbData(String auth, JSONObject obj) {

        // Read before the lock so that syncCategory can compare it while the keys are processed.
        scbId = SettingsStore.getInstance().getDefaultCategoryId();

        synchronized ("scbdb_lock") {
            boolean res = false;
            SQLiteDatabase db = null;
                try {
                    if (obj.has("scb")) {
                        JSONObject scbObj = obj.getJSONObject("scb");
                        if (scbObj == null) return res;
                        // Checked before the status, so verified is set even when the status is
                        // not "OK".
                        if(scbObj.has("verify")){
                            verified = true;
                        }
                        if (scbObj.has("status")) {
                            if (!"OK".equals(JsonHelper.optString(scbObj, "status")))
                                return res;
                            if (scbObj.has("result")) {
                                JSONObject result = scbObj.getJSONObject("result");
                                if (result == null) return res;
                                JSONArray keyArr = result.names();
                                if (!JsonHelper.hasItems(keyArr)) return res;
                                db = MemoDao.getDatabase();
                                if (db == null) return res;
                                db.beginTransaction();

                                // Routing rule: ids above 0 and below 3000000, except 1000, go to
                                // syncPlanReview; 0, negative ids, 1000 and ids of 3000000 or more
                                // go to syncCategory. Examples: 25 goes to plan review, while -3
                                // and 1000 go to syncCategory.
                                int planReviewID = Integer.parseInt("3000000");

                                int introductionId = Integer.parseInt("1000");

                                int l=keyArr.length();
                                for (int i = 0; i < l; i++) {
                                    String k = keyArr.getString(i);
                                    JSONObject categoryJson = result.getJSONObject(k);

                                    // A key that is not an int throws here, unlike syncScbText,
                                    // which skips non-numeric keys.
                                    int categoryId = Integer.parseInt(k);
                                    if (categoryId < planReviewID && categoryId > 0&&categoryId != introductionId) {
                                        syncPlanReview(auth, categoryJson, db, k,null);
                                    } else {
                                        syncCategory(auth, categoryJson, db, k,null);
                                    }
                                }
                                db.setTransactionSuccessful();
                                // The default id is saved only when every category applied without
                                // an exception.
                                SettingsStore.getInstance().setDefaultCategoryId(scbId);
                                res = true;
                            } else {
                                // no result part counts as success
                                res = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("SyncDataParser", e);
                    res = false;
                } finally {
                    DatabaseHolder.closeCursor(null);
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            return res;
        }
    }

    /**
     * Applies an "scb" payload given as text, without touching scbId or verified. Plan-review ids
     * are routed as in syncScbData. For other categories with a local table, a non-empty
     * deleted_at takes a new id from the settings counter and marks the category and all its words
     * with stat 1. Any other payload marks the listed words and refreshes the count.
     */
    public static boolean syncScbText(String auth, String scbStr) {
        if (scbStr == null || scbStr.length() == 0) return false;
        synchronized ("scbdb_lock") {
            boolean res = false;
            SQLiteDatabase db = null;
            Cursor c = null;
                try {
                    // A top-level value that is not an object fails the cast. The exception is
                    // caught below and gives false.
                    JSONObject obj = (JSONObject) (new JSONTokener(scbStr)).nextValue();

                    if (obj.has("scb")) {
                        JSONObject scbObj = obj.getJSONObject("scb");
                        if (scbObj == null) return res;
                        if (scbObj.has("status")) {
                            if (!"OK".equals(JsonHelper.optString(scbObj, "status")))
                                return res;
                            if (scbObj.has("result")) {
                                JSONObject result = scbObj.getJSONObject("result");
                                if (result == null) return res;
                                JSONArray keyArr = result.names();
                                if (!JsonHelper.hasItems(keyArr)) return res;
                                db = MemoDao.getDatabase();
                                if (db == null) return res;
                                db.beginTransaction();
                                c=null;
                                int l=keyArr.length();
                                for (int i = 0; i < l; i++) {
                                    String k = keyArr.getString(i);
                                    JSONObject categoryJson = result.getJSONObject(k);
                                    // Non-numeric keys are skipped instead of failing the whole
                                    // pass.
                                    if(categoryJson == null||!StringTool.isNumeric(k.trim())) continue;
                                    int num=(-1);
                                    String tableName = null;
                                    c=db.rawQuery("select num,tableName,time from categoery where categoryId = ? and auth =?",new String[]{k.trim(),auth});
                                    if(DatabaseHolder.hasRows(c)) {
                                        c.moveToFirst();
                                        num=c.getInt(0);
                                        tableName=c.getString(1);
                                    }
                                    DatabaseHolder.closeCursor(c);
                                    int categoryId = Integer.valueOf(k.trim());
                                    int planReviewID = Integer.parseInt("3000000");

                                    int introductionId = Integer.parseInt("1000");

                                    if (categoryId < planReviewID && categoryId > 0&&categoryId!=introductionId) {
                                        // c is passed by value, so cursors that syncPlanReview
                                        // opens are assigned only to its own parameter. The
                                        // finally here closes only this method's c.
                                        syncPlanReview(auth, categoryJson, db, k,c);
                                    } else {
                                        if(JsonHelper.optString(categoryJson, "deleted_at").trim().length()>0) {
                                            // A category with no local table is skipped, as there
                                            // is nothing to mark.
                                            if (tableName == null || tableName.length() <= 0) continue;
                                            // The category takes the counter's current value, and
                                            // the counter is lowered by one for the next category.
                                            // Example: a counter of 7 gives this category id 7 and
                                            // stores 6.
                                            int defaultID = SettingsStore.getInstance().getDefaultIdForCreate();
                                            db.execSQL("update categoery set categoryId=?,stat=?,time=?,version=? where num=?", new Object[]{defaultID,1,StringTool.getCurrentTime(),0,num});
                                            SettingsStore.getInstance().setDefaultIdForCreate(defaultID-1);
                                            // Every word of the list gets stat 1 and the current
                                            // time.
                                            db.execSQL("update "+tableName+" set time=?,stat=?;",new Object[]{StringTool.getCurrentTime(),1});
                                        }
                                        else {
                                            updateRowCount(tableName, categoryJson, db, num,c);
                                        }
                                    }

                                }
                                db.setTransactionSuccessful();
                                res = true;
                            } else {
                                // no result part counts as success
                                res = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("SyncDataParser", e);
                    res = false;
                } finally {
                    DatabaseHolder.closeCursor(c);
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            return res;
        }
    }

    /**
     * For each numeric key whose value has a bar after its first character, sets that word's row
     * in tableName to stat 1 with the current time. Keys with no matching row change nothing. It
     * then stores the table's row count in the category row number num. A null or empty tableName,
     * or an object with no keys, returns at once.
     */
    private static void updateRowCount(String tableName, JSONObject obj,SQLiteDatabase db,int num,Cursor c) throws Exception {
        if (tableName == null || tableName.length() <= 0) return;
        JSONArray keyArr = obj.names();
        if (keyArr == null || keyArr.length() <= 0) return;
        int l = keyArr.length();
        for (int i = 0; i < l; i++) {
            String key = keyArr.getString(i);
            if (!StringTool.isNumeric(key)) continue;
            String value = JsonHelper.optString(obj, key);
            if (value.indexOf('|') <= 0) continue;
            db.execSQL("update " + tableName + " set time=?,stat=? where uwid = ?;", new Object[]{StringTool.getCurrentTime(), 1, key});
        }
        // count() always returns one row, so the category's count is refreshed on every call that
        // gets this far.
        c=db.rawQuery("select count(uwid) from " + tableName, null);
        if(DatabaseHolder.hasRows(c)) {
            c.moveToFirst();
            int count = c.getInt(0);
            if (count >= 0) {
                db.execSQL("update categoery set count=? where num=?", new Object[]{count, num});
            }
        }
        DatabaseHolder.closeCursor(c);
    }

    /**
     * Merges the server's word list into one category table, where a value ending in "|1" deletes
     * the word and a value ending in "|0" upserts it with the time before the bar. A newly
     * inserted word also gets a memo_detail row, taken from the dictionary, when none exists. Then
     * rows with stat 1 go back to 0, rows with stat 2 are deleted, and the category's count is
     * refreshed while addCount is reset to 0.
     */
    private static void syncTableRows(String tableName,JSONObject obj,SQLiteDatabase db,int num,Cursor c) throws Exception {
        DictionaryManager dm = DictionaryManager.getInstance();
        if (tableName == null || tableName.length() <= 0) return;
        JSONArray keyArr = obj.names();
        if (keyArr == null || keyArr.length() <= 0) return;
        int l = keyArr.length();
        for (int i = 0; i < l; i++) {
            String key = keyArr.getString(i);
            if (!StringTool.isNumeric(key)) continue;
            String value = JsonHelper.optString(obj, key);
            if (value.endsWith("|1")) {
                db.execSQL("delete from " + tableName + " where uwid = ?", new Object[]{key});
            } else if (value.endsWith("|0")) {
                // Example: "1234|0" gives time "1234", which is written to both time and crt_time.
                String time = value.replace("|0", "");
                c = db.rawQuery("select uwid from " + tableName + " where uwid=?", new String[]{key});
                if (DatabaseHolder.hasRows(c)) {
                    db.execSQL("update " + tableName + " set time=?,crt_time=?,stat=? where uwid=?", new Object[]{time, time, 0, key});
                } else {
                    // The lookup cursor is closed before c is reused for the memo_detail query.
                    DatabaseHolder.closeCursor(c);
                    db.execSQL("insert into " + tableName + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);", new Object[]{key, time, 0, time});
                    String uName = "";
                    String data = null;
                    // query detail
                    c = db.rawQuery("select * from memo_detail where uwid = ?", new String[]{key});
                    // If the dictionary has no detail for the word, the row is stored with key ""
                    // and data null. syncMemoDetails later fills key and data by uwid.
                    if (!DatabaseHolder.hasRows(c)) {
                        WordDetail wordDetail = dm.getWordDetailByUwid(key);
                        if (wordDetail != null) {
                            uName = wordDetail.getWord();
                            data = wordDetail.getMemoId();
                        }
                        db.execSQL("insert into memo_detail(uwid,key,data) VALUES(?,?,?);", new Object[]{key, uName, data});
                    }
                    DatabaseHolder.closeCursor(c);
                }
                DatabaseHolder.closeCursor(c);
            }
        }
        DatabaseHolder.closeCursor(c);
        // Columns are read by position: 0 is uwid and 2 is stat, matching the column order of the
        // CREATE TABLE in syncCategory. Rows with any other non-zero stat are left unchanged.
        c = db.rawQuery("select * from " + tableName + " where stat != ?", new String[]{"0"});
        if (DatabaseHolder.hasRows(c)) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String raw = c.getString(0);
                int statN = c.getInt(2);
                if (statN == 1)
                    db.execSQL("update " + tableName + " set stat=? where uwid = ?", new Object[]{0, raw});
                else if (statN == 2) {
                    db.execSQL("delete from " + tableName + " where uwid = ?", new Object[]{raw});
                }
                c.moveToNext();
            }
        }
        DatabaseHolder.closeCursor(c);
        c=db.rawQuery("select count(uwid) from " + tableName, null);
        if(DatabaseHolder.hasRows(c)) {
            c.moveToFirst();
            int count = c.getInt(0);
            if (count >= 0) {
                db.execSQL("update categoery set count=? where num=?", new Object[]{count, num});
            }
        }
        DatabaseHolder.closeCursor(c);
        // Reset only after the rows and count have been reconciled.
        db.execSQL("update categoery set addCount=? where num=?", new Object[]{0, num});
    }

    /**
     * Fills existing memo_detail rows from {"status":"OK","result":{"<uwid>":"tab-separated
     * fields"}}. Field 0 is the word, field 3 the pronunciation, field 4 the sound code, and
     * everything after the seventh tab the definition. Only rows that already exist are updated;
     * no rows are inserted.
     */
    public static boolean syncMemoDetails(String json) {
        if (StringTool.isEmptyString(json)) return false;
        synchronized ("scbdb_lock") {
            boolean res = false;
            SQLiteDatabase db = null;
            try {
                JSONObject obj = (JSONObject) (new JSONTokener(json)).nextValue();
                if (obj.has("status")) {
                    if (!"OK".equals(JsonHelper.optString(obj, "status")))
                        return res;
                    if (obj.has("result")) {
                        JSONObject result = obj.getJSONObject("result");
                        if (result == null) return res;
                        JSONArray keyArr = result.names();
                        if (!JsonHelper.hasItems(keyArr)) return res;
                        db = MemoDao.getDatabase();
                        if (db == null) return res;
                        db.beginTransaction();
                        // These are reset after each entry so that one entry's fields never carry
                        // over into the next.
                        String key = "", pron = "", sound = "", explain = "";
                        int l=keyArr.length();
                        for (int i = 0; i < l; i++) {
                            String k = keyArr.getString(i);
                            String data = JsonHelper.optString(result, k);
                            if (data.length() <= 0) continue;
                            // For an entry with at least seven tabs, such as
                            // "w\ta\tb\tp\ts\tc\td\tdef", the code yields key "w", pron "p", sound
                            // "s" and explain "def". Entries with no tab at all are skipped.
                            int first = data.indexOf('\t');
                            if (first == (-1)) continue;
                            int second = data.indexOf('\t', first + 1);
                            int third = data.indexOf('\t', second + 1);
                            int forth = data.indexOf('\t', third + 1);
                            int fifth = data.indexOf('\t', forth + 1);
                            int sixth = data.indexOf('\t', fifth + 1);
                            int seventh = data.indexOf('\t', sixth + 1);
                            key = data.substring(0, first);
                            // An empty field between two adjacent tabs leaves the value as "".
                            if (forth - third > 1) {
                                pron = data.substring(third + 1, forth);
                            }
                            if (fifth - forth > 1) {
                                sound = data.substring(forth + 1, fifth);
                            }
                            if (seventh > 0) {
                                explain = data.substring(seventh + 1);
                            }
                            if (key != null && key.length() > 0) {
                                // memo_detail keeps the word as key and its memo as data, in the
                                // form LocalDictParser.parseMemo reads.
                                JSONObject memo = new JSONObject().put("uwid", k).put("key", key).put("word", key).put("def", explain)
                                        .put("pron", new JSONObject().put("1", new JSONObject().put("symbol", pron).put("scode", sound)));
                                // The memo JSON is stored as the row's data, with pron nested
                                // under the key "1". An entry whose word is empty changes nothing.
                                db.execSQL("update memo_detail set key=?,data=? where uwid=?", new Object[]{key, memo.toString(), k});
                            }
                            key = pron = sound = explain = "";
                        }
                        res = true;
                        db.setTransactionSuccessful();
                    } else {
                        // no result part counts as success
                        res = true;
                    }
                }
            } catch (Exception e) {
                Logger.error("SyncDataParser", e);
                res = false;
            } finally {
                DatabaseHolder.closeCursor(null);
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return res;
        }
    }

    /**
     * Entry point for one full sync response. It returns false for empty input, for text that is
     * not a JSON object, or when either pass fails.
     */
    public boolean sync(String auth, String json) {
        if (json == null || json.length() == 0 || auth==null||auth.length() == 0) {
            return false;
        }
        boolean res = false;
        try {
            JSONObject obj = (JSONObject) (new JSONTokener(json)).nextValue();
            // && skips syncMemo when syncScbData fails. Each pass commits its own transaction, so
            // a failed memo pass leaves the scb changes in place, but the sync time is not
            // recorded.
            if (syncScbData(auth, obj) && syncMemo(auth, obj)) {
                res = true;
            }
            if(res) {
                MemoDao.updateSyncTime(auth);
            }
        } catch (Exception e) {
            Logger.error("SyncDataParser",e);
            res = false;
        }
        return res;
    }
}
