/*
 * Opens the app's SQLCipher-encrypted SQLite databases and creates their tables. A call to
 * getDatabase or openDatabase resolves a file path through FileStorage and goes to openOrCreate.
 * That method either opens an existing file with a key built from the parts held in DbKeyStore, or
 * creates a new file with parts taken from DbKeyStore or AppConfig and then stores the parts it
 * used. Every open made here goes through openEncrypted, whose hook sets the key-derivation
 * iteration count and, for existing files, runs a one-time cipher_migrate tracked per path in
 * SettingsStore. initAllTables adds missing tables to each database, and failures are logged and
 * turned into null or false rather than thrown.
 */
package app.res;

import android.database.Cursor;

import app.dao.CityDao;
import app.dao.DictDao;
import app.dao.DownloadDao;
import app.dao.MemoDao;
import app.dao.StatisticsDao;
import app.dao.UserDao;
import app.settings.AppSettings;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.AppConfig;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.DbKeyStore;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.KeyUtils;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * All members are static; the class keeps no state of its own besides TAG.
 */
public class DatabaseHolder {
    /**
     * Log tag for every message written by this class, including those from the hook inside
     * openEncrypted; it is public and not final.
     */
    public static String TAG = "DataBaseTool";

    static {
        // Runs once when the class is loaded, because SQLCipher's native libraries must be loaded
        // before any SQLiteDatabase is opened. Both exceptions and linkage errors are only logged,
        // so class initialisation completes even when loading fails.
        try {
            SQLiteDatabase.loadLibs(DigitizeApplication.getInstance());
        } catch (Exception e) {
            Logger.error(TAG, e);
            e.getMessage();
        } catch (Error e2) {
            Logger.error(TAG, e2);
            String message = FileStorage.getLibraryStatus(1) + " " + e2.getMessage();
        }
    }

    /**
     * Looks the name up in sqlite_master, where SQLite lists every table, with the name bound as a
     * parameter. Returns false for a null database, for zero matching rows and for any query
     * exception, so callers cannot tell a missing table from a failed query.
     */
    public static boolean tableExists(SQLiteDatabase db, String table) {
        if (db == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            try {
                cursor = db.query("sqlite_master", new String[]{"name"}, "type='table' AND name=?", new String[]{table}, null, null, null);
                if (cursor == null || cursor.getCount() <= 0) {
                    Logger.debug(TAG, "表" + table + "不存在");
                    return false;
                }
                Logger.debug(TAG, "表" + table + "已存在");
                return true;
            } catch (Exception e) {
                Logger.error(TAG, e);
                return false;
            }
        } finally {
            // The cursor is closed on every return path, including the early false and the
            // exception case.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Calls the close method of five DAO classes in a fixed order; StatisticsDao is not among
     * them.
     */
    public static void initSubsystems() {
        DictDao.close();
        UserDao.closeDatabase();
        MemoDao.close();
        DownloadDao.closeDatabase();
        CityDao.close();
    }

    /**
     * Null-tolerant close; an exception from close is logged and swallowed, so cleanup never
     * throws to the caller.
     */
    public static void closeCursor(net.sqlcipher.Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    /**
     * Ends any open transaction before closing. Because setTransactionSuccessful is not called
     * here, ending it rolls back the work that transaction held. A null database is ignored and
     * errors are logged.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Creates a new encrypted file at dbPath. Each of the four key parts comes from DbKeyStore
     * when it is stored there, otherwise from AppConfig, and the fourth fallback passes through
     * KeyUtils.encodePart first. Returns null when KeyUtils.buildKey returns null or the open
     * fails; dbName is not used here.
     */
    private static SQLiteDatabase createDatabase(String dbName, String dbPath) {
        AppConfig cfg = AppConfig.getInstance();
        DbKeyStore ks = DbKeyStore.getInstance();
        // stored key parts win; missing ones fall back to the built-in configuration
        String part1 = ks.getBuildBoard();
        if (part1 == null) {
            part1 = cfg.getPart1();
        }
        String part2 = ks.getBuildBrand();
        if (part2 == null) {
            part2 = cfg.getPart2();
        }
        String part3 = ks.getCpuAbi();
        if (part3 == null) {
            part3 = cfg.getPart3();
        }
        String part4 = ks.getAndroidId();
        if (part4 == null) {
            part4 = KeyUtils.encodePart(cfg.getAdid());
        }
        String key = KeyUtils.buildKey(part1, part2, part3, part4);
        SQLiteDatabase db = null;
        if (key != null) {
            try {
                // first is true, so the hook marks this path as already migrated instead of
                // running cipher_migrate on a file that was just created.
                SQLiteDatabase candidate = openEncrypted(dbPath, key, true);
                if (candidate != null) {
                    // Missing parts are written back only after a successful open, and parts
                    // already stored are left untouched. openExisting builds its key from the
                    // store alone, so this write is what lets the same key be rebuilt on the next
                    // open of the file.
                    if (ks.getBuildBoard() == null) {
                        ks.setBuildBoard(part1);
                    }
                    if (ks.getBuildBrand() == null) {
                        ks.setBuildBrand(part2);
                    }
                    if (ks.getCpuAbi() == null) {
                        ks.setCpuAbi(part3);
                    }
                    if (ks.getAndroidId() == null) {
                        ks.setAndroidId(part4);
                    }
                }
                db = candidate;
            } catch (Exception e) {
                Logger.error(TAG, e);
                String message = "create db excep " + e.getMessage();
            } catch (Error e2) {
                Logger.error(TAG, e2);
                String message = "create db error " + e2.getMessage();
            }
        }
        return db;
    }

    /**
     * Creates the table only when tableExists reports it missing, so running it twice adds
     * nothing. Returns true both when the table was created and when it already existed, and false
     * for a null database, an empty name or schema, or a failing execSQL. The schema string is
     * executed as given and is not checked against the table name.
     */
    public static boolean createTable(SQLiteDatabase db, String table, String schema) {
        if (db == null) {
            return false;
        }
        try {
            if (StringTool.isEmptyString(table) || StringTool.isEmptyString(schema)) {
                return false;
            }
            if (!tableExists(db, table)) {
                db.execSQL(schema);
                return true;
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    /**
     * Creates all tables for one known file name inside a single transaction. createTable catches
     * its own exceptions, so the transaction is always marked successful and committed even if
     * some statements failed. A name that matches no branch still begins and commits an empty
     * transaction.
     */
    private static void createSchema(String dbName, SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.beginTransaction();
        if (dbName.equals("dictionary.db")) {
            createTable(db, "word", "CREATE TABLE word(uwid TEXT PRIMARY KEY,key TEXT,data TEXT,gzip INT(1),dataver TEXT,cachetime TEXT,resv1 TEXT,resv2 TEXT)");
        } else if (dbName.equals("scb.db")) {
            // The six tables for scb.db; initMemoTables creates the same six plus
            // plan_review_progress.
            createTable(db, "category_filter_new", "CREATE TABLE category_filter_new(auth TEXT,categoryId INT(10),sort INT(1),desc INT(1),selectIndex INT(6),type INT(1));");
            createTable(db, "syncTime", "CREATE TABLE syncTime(auth TEXT PRIMARY key,time TEXT,version VARCHAR(10));");
            createTable(db, "categoery", "CREATE TABLE categoery(num INT(7) PRIMARY KEY,categoryId INT(10),name TEXT,auth TEXT,version VARCHAR(10),time VARCHAR(10),count INT(6),addCount INT(6),stat INT(1),tableName VARCHAR(10));");
            createTable(db, "memo_detail", "CREATE TABLE memo_detail(uwid VARCHAR(32) PRIMARY KEY,key TEXT COLLATE NOCASE,data TEXT,type TEXT,comment1 TEXT,comment2 TEXT,comment3 TEXT,comment4 TEXT);");
            createTable(db, "familiar", "CREATE TABLE familiar(num INT(7) PRIMARY KEY,auth TEXT,uwid VARCHAR(32),time VARCHAR(10),level INT(1),stat INT(1));");
            createTable(db, "history", "CREATE TABLE history(uwid TEXT primary key,word TEXT COLLATE NOCASE,status INT(1),addtime INT(8));");
        } else if (dbName.equals("user.db")) {
            createTable(db, "user_info", "create table user_info(_id integer PRIMARY KEY AUTOINCREMENT,user_name text,auth text,login_time text,uid text,openid text,login_type text,password text,authority text,isbuy text,bindphone text);");
            createTable(db, "user_cert_info", "create table user_cert_info(uid integer PRIMARY KEY,cert text,cert_time long);");
            createTable(db, "order_info", "create table order_info(orderid text,ordertype text);");
            createTable(db, "network_mapping", "CREATE TABLE network_mapping(net_work_id TEXT PRIMARY KEY,data TEXT,time TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)");
            createTable(db, "network_domain", "CREATE TABLE network_domain(net_work_id TEXT,domain_name TEXT,domain_ip TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)");
            createTable(db, "user_message", "CREATE TABLE user_message(message_id integer PRIMARY KEY AUTOINCREMENT,message_time TEXT,message_type TEXT,message_content TEXT,message_flag TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)");
        } else if (dbName.equals("download.db")) {
            createTable(db, "package_info", "create table package_info(_id integer PRIMARY KEY AUTOINCREMENT,pack_id char,package_ char,extension char,filemd5 char,totalSize long,reserve_durl char);");
            createTable(db, "server_info", "create table server_info(_id integer PRIMARY KEY AUTOINCREMENT,pack_id char, url char, in_use interger,speed interger);");
            createTable(db, "download_info_slice", "create table download_info_slice(_id integer PRIMARY KEY AUTOINCREMENT,slice_length integer,server_ppos integer,file_name char,crc char,md5 char,file_pos integer,compelete_size integer,pack_id char,is_finished integer);");
        } else if (dbName.equals("statistics.db")) {
            createTable(db, "statistics", "CREATE TABLE statistics(id TEXT,time TEXT,resv1 TEXT,resv2 TEXT);");
            createTable(db, "sdk_request_log", "CREATE TABLE sdk_request_log(sdk_request_id integer PRIMARY KEY AUTOINCREMENT,sdk_request_type TEXT,sdk_request_user TEXT,sdk_request_data TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT);");
        } else if (!dbName.equals("history.db") && dbName.equals("cityid.db")) {
            createTable(db, "user_cityid", "create table user_cityid(ip TEXT PRIMARY KEY ,cityid TEXT,countryid TEXT);");
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the opened database or null; any exception from openDatabase is logged rather than
     * thrown.
     */
    public static SQLiteDatabase getDatabase(String name) {
        try {
            return openDatabase(name);
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    /**
     * Resolves the file path through FileStorage, and an empty path yields null without any open
     * attempt. Example: openDatabase("user.db") looks up the path for user.db and hands both the
     * name and the path to openOrCreate.
     */
    public static SQLiteDatabase openDatabase(String databaseName) {
        SQLiteDatabase db = null;
        try {
            String path = FileStorage.getDatabasePath(databaseName);
            if (!StringTool.isEmptyString(path)) {
                db = openOrCreate(databaseName, path);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return db;
    }

    /**
     * Uses the connection returned by CityDao and does not close it.
     */
    private static void initCityTable() {
        SQLiteDatabase db = CityDao.getDatabase();
        if (db != null) {
            createTable(db, "user_cityid", "create table user_cityid(ip TEXT PRIMARY KEY ,cityid TEXT,countryid TEXT);");
        }
    }

    /**
     * Opens its own connection by file name and closes it once the table is ensured, whereas the
     * other init methods work on a connection obtained from a DAO and leave it open.
     */
    private static void initDictionaryTable() {
        SQLiteDatabase db = openDatabase("dictionary.db");
        if (db != null) {
            createTable(db, "word", "CREATE TABLE word(uwid TEXT PRIMARY KEY,key TEXT,data TEXT,gzip INT(1),dataver TEXT,cachetime TEXT,resv1 TEXT,resv2 TEXT)");
            db.close();
        }
    }

    private static void initDownloadTables() {
        SQLiteDatabase db = DownloadDao.getDatabase();
        if (db != null) {
            // The three creations share one transaction and are committed together; because
            // createTable swallows failures, the commit happens even if one of them failed.
            db.beginTransaction();
            createTable(db, "package_info", "create table package_info(_id integer PRIMARY KEY AUTOINCREMENT,pack_id char,package_ char,extension char,filemd5 char,totalSize long,reserve_durl char);");
            createTable(db, "server_info", "create table server_info(_id integer PRIMARY KEY AUTOINCREMENT,pack_id char, url char, in_use interger,speed interger);");
            createTable(db, "download_info_slice", "create table download_info_slice(_id integer PRIMARY KEY AUTOINCREMENT,slice_length integer,server_ppos integer,file_name char,crc char,md5 char,file_pos integer,compelete_size integer,pack_id char,is_finished integer);");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    private static void initMemoTables() {
        SQLiteDatabase db = MemoDao.getDatabase();
        if (db != null) {
            // Seven tables in one transaction: the six from the scb.db branch of createSchema plus
            // plan_review_progress, whose primary key spans auth, uwid and day.
            db.beginTransaction();
            createTable(db, "category_filter_new", "CREATE TABLE category_filter_new(auth TEXT,categoryId INT(10),sort INT(1),desc INT(1),selectIndex INT(6),type INT(1));");
            createTable(db, "syncTime", "CREATE TABLE syncTime(auth TEXT PRIMARY key,time TEXT,version VARCHAR(10));");
            createTable(db, "categoery", "CREATE TABLE categoery(num INT(7) PRIMARY KEY,categoryId INT(10),name TEXT,auth TEXT,version VARCHAR(10),time VARCHAR(10),count INT(6),addCount INT(6),stat INT(1),tableName VARCHAR(10));");
            createTable(db, "memo_detail", "CREATE TABLE memo_detail(uwid VARCHAR(32) PRIMARY KEY,key TEXT COLLATE NOCASE,data TEXT,type TEXT,comment1 TEXT,comment2 TEXT,comment3 TEXT,comment4 TEXT);");
            createTable(db, "familiar", "CREATE TABLE familiar(num INT(7) PRIMARY KEY,auth TEXT,uwid VARCHAR(32),time VARCHAR(10),level INT(1),stat INT(1));");
            createTable(db, "plan_review_progress", "CREATE TABLE plan_review_progress(auth TEXT NOT NULL,uwid VARCHAR(32) NOT NULL,day VARCHAR(10) NOT NULL,status INT(3),is_sync INT(1),update_time VARCHAR(10),PRIMARY KEY (auth,uwid,day));");
            createTable(db, "history", "CREATE TABLE history(uwid TEXT primary key,word TEXT COLLATE NOCASE,status INT(1),addtime INT(8));");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    private static void initStatisticsTables() {
        SQLiteDatabase db = StatisticsDao.getDatabase();
        if (db != null) {
            // These two statements run without a transaction, so each commits on its own.
            createTable(db, "statistics", "CREATE TABLE statistics(id TEXT,time TEXT,resv1 TEXT,resv2 TEXT);");
            createTable(db, "sdk_request_log", "CREATE TABLE sdk_request_log(sdk_request_id integer PRIMARY KEY AUTOINCREMENT,sdk_request_type TEXT,sdk_request_user TEXT,sdk_request_data TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT);");
        }
    }

    private static void initUserTables() {
        SQLiteDatabase db = UserDao.getDatabase();
        if (db != null) {
            // Six user and network tables created in one committed transaction.
            db.beginTransaction();
            createTable(db, "user_info", "create table user_info(_id integer PRIMARY KEY AUTOINCREMENT,user_name text,auth text,login_time text,uid text,openid text,login_type text,password text,authority text,isbuy text,bindphone text);");
            createTable(db, "user_cert_info", "create table user_cert_info(uid integer PRIMARY KEY,cert text,cert_time long);");
            createTable(db, "order_info", "create table order_info(orderid text,ordertype text);");
            createTable(db, "network_mapping", "CREATE TABLE network_mapping(net_work_id TEXT PRIMARY KEY,data TEXT,time TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)");
            createTable(db, "network_domain", "CREATE TABLE network_domain(net_work_id TEXT,domain_name TEXT,domain_ip TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)");
            createTable(db, "user_message", "CREATE TABLE user_message(message_id integer PRIMARY KEY AUTOINCREMENT,message_time TEXT,message_type TEXT,message_content TEXT,message_flag TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * True only for a non-null cursor holding at least one row.
     */
    public static boolean hasRows(net.sqlcipher.Cursor cursor) {
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * Ensures the tables of every database in a fixed order. Each step skips its database when no
     * connection is obtained, so one failure does not stop the rest. Calling it again creates
     * nothing new, because createTable skips existing tables.
     */
    public static void initAllTables() {
        initDictionaryTable();
        initMemoTables();
        initUserTables();
        initDownloadTables();
        initStatisticsTables();
        initCityTable();
    }

    /**
     * Opens or creates the file at dbPath with the given key through SQLCipher and attaches a
     * hook; first tells the hook whether the file is being created. Returns null for an empty
     * path, while exceptions from the open itself reach the caller.
     */
    private static SQLiteDatabase openEncrypted(final String dbPath, String key, final boolean first) {
        if (StringTool.isEmptyString(dbPath)) {
            return null;
        }
        SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {
                // preKey runs before the key is applied, so this iteration count governs how the
                // key is derived for this connection.
                database.execSQL("PRAGMA cipher_default_kdf_iter=4000;");
            }

            @Override
            public void postKey(SQLiteDatabase database) {
                // Runs after the key is applied. A successful migration (or a fresh create)
                // records dbPath in SettingsStore so later opens skip cipher_migrate; the
                // preference key is the full file path, so moving the file runs the migration
                // again.
                long now = System.currentTimeMillis();
                // A newly created file needs no migration, so its path is marked done right away.
                if (first) {
                    SettingsStore.getInstance().saveBoolean(dbPath, true);
                } else if (!SettingsStore.getInstance().getBoolean(dbPath, false) && AppSettings.isFeatureEnabled()) {
                    // upgrade an older SQLCipher file format once per database path
                    net.sqlcipher.Cursor migrate = database.rawQuery("PRAGMA cipher_migrate;", new String[0]);
                    boolean migrated = false;
                    try {
                        // cipher_migrate reports 0 in its first row when it succeeded. A null
                        // cursor, an empty result or any other value leaves the flag unset, so the
                        // migration is tried again on the next open.
                        migrated = migrate != null && migrate.moveToFirst() && migrate.getInt(0) == 0;
                    } finally {
                        DatabaseHolder.closeCursor(migrate);
                    }
                    if (migrated) {
                        Logger.info(DatabaseHolder.TAG, "数据迁移成功" + dbPath);
                        SettingsStore.getInstance().saveBoolean(dbPath, true);
                    }
                }
                // The hook's running time is logged for every open, whether it migrated or not.
                long last = System.currentTimeMillis();
                Logger.info(DatabaseHolder.TAG, "dbPath = " + dbPath);
                Logger.info(DatabaseHolder.TAG, "database.hook time:" + (last - now));
            }
        };
        long firstTime = System.currentTimeMillis();
        // The timing covers only the SQLCipher open call, which includes running the hook.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, key, null, hook);
        long secondTime = System.currentTimeMillis();
        Logger.info(TAG, "openOrCreateDatabase():" + (secondTime - firstTime));
        return database;
    }

    /**
     * Opens a file that already exists, with a key built from DbKeyStore values alone and no
     * fallback to AppConfig as in createDatabase.
     */
    private static SQLiteDatabase openExisting(String dbName, String dbPath) {
        AppConfig.getInstance();
        DbKeyStore ks = DbKeyStore.getInstance();
        String key = KeyUtils.buildKey(ks.getBuildBoard(), ks.getBuildBrand(), ks.getCpuAbi(), ks.getAndroidId());
        SQLiteDatabase db = null;
        if (key != null) {
            try {
                db = openEncrypted(dbPath, key, false);
            } catch (Exception e) {
                Logger.error(TAG, e);
                String excep = "open db error excep " + e.getMessage();
                // unreadable file: delete it and start over with a fresh database
                if (excep != null && excep.contains("file is encrypted or is not a database") && FileStorage.deletePath(dbPath)) {
                    db = createDatabase(dbName, dbPath);
                    if (db != null) {
                        // This recovery path is the only caller of createSchema in this class, so
                        // a recreated file gets its tables at once.
                        createSchema(dbName, db);
                    }
                }
            } catch (Error err) {
                Logger.error(TAG, err);
            }
        }
        return db;
    }

    /**
     * Synchronized on the class, so the existence check and the following open or create run for
     * one caller at a time, and two threads cannot both create the same file.
     */
    private static synchronized SQLiteDatabase openOrCreate(String dbName, String dbPath) {
        return FileStorage.fileExists(dbPath) ? openExisting(dbName, dbPath) : createDatabase(dbName, dbPath);
    }
}
