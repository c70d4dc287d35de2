// Stand-in for SQLCipher for Android's SQLiteFullException (its AAR carries only Android-ABI
// native libraries, which do not load on this host): the database or the disk is full.
package net.sqlcipher.database;

import android.database.SQLException;

/**
 * Extends SQLException directly, unlike SQLCipher's, which extends its SQLiteException.
 */
public class SQLiteFullException extends SQLException {
    public SQLiteFullException(String error) {
        super(error);
    }
}
