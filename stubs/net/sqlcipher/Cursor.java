/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor. SQLCipher's native library loads only
 * on Android, so this stand-in hands every call on to android.database.sqlite (which Robolectric runs
 * on the JVM). Passphrases and keys are accepted and not applied: the databases are plain SQLite.
 */
package net.sqlcipher;

/**
 * The cursor type that the stand-in's SQLiteDatabase returns. The callers use only the members of
 * android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
