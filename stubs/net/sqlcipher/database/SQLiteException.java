/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException. SQLCipher's native
 * library loads only on Android, so this stand-in hands every call on to android.database.sqlite
 * (which Robolectric runs on the JVM). Passphrases and keys are accepted and not applied: the
 * databases are plain SQLite.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * What the stand-in throws in place of android.database.sqlite.SQLiteException (kept as the cause),
 * so that the callers' catch blocks for SQLCipher's exception see it.
 */
public class SQLiteException extends SQLException {

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
