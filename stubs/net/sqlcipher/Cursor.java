// Stand-in for SQLCipher for Android's Cursor (its AAR carries only Android-ABI native libraries,
// which do not load on this host): the cursor type the stand-in SQLiteDatabase hands out.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
