/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.DatabaseUtils. SQLCipher's native library loads
 * only on Android, so this stand-in hands every call on to android.database.sqlite (which Robolectric
 * runs on the JVM). Passphrases and keys are accepted and not applied: the databases are plain SQLite.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /**
     * The first column of the query's first row, as a long. A query that gives no row throws
     * SQLiteException, as Android's DatabaseUtils.longForQuery does.
     */
    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        try (Cursor cursor = db.rawQuery(query, selectionArgs)) {
            if (!cursor.moveToFirst()) {
                throw new SQLiteException("no row for query: " + query);
            }
            return cursor.getLong(0);
        }
    }
}
