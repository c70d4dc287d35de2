// Stand-in for SQLCipher for Android's SQLiteDatabaseHook (its AAR carries only Android-ABI native
// libraries, which do not load on this host): code run around the keying of a database it opens.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
