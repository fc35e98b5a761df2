/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteStatement. SQLCipher's native
 * library loads only on Android, so this stand-in hands every call on to android.database.sqlite
 * (which Robolectric runs on the JVM). Passphrases and keys are accepted and not applied: the
 * databases are plain SQLite.
 */
package net.sqlcipher.database;

/**
 * A statement compiled by SQLiteDatabase.compileStatement. DbHelper.compileStatement hands it back,
 * and no caller uses any member of it yet, so it only holds Android's compiled statement.
 */
public class SQLiteStatement {

    final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }
}
