// Stand-in for SQLCipher for Android's SQLiteConstraintException (its AAR carries only Android-ABI
// native libraries, which do not load on this host): a statement broke a constraint.
package net.sqlcipher.database;

import android.database.SQLException;

/**
 * Extends SQLException directly, unlike SQLCipher's, which extends its SQLiteException.
 */
public class SQLiteConstraintException extends SQLException {
    public SQLiteConstraintException(String error) {
        super(error);
    }
}
