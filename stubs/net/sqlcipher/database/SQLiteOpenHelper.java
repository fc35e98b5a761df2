/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper. SQLCipher's native
 * library loads only on Android, so this stand-in hands every call on to
 * android.database.sqlite.SQLiteOpenHelper (which Robolectric runs on the JVM). Passphrases and keys
 * are accepted and not applied: the databases are plain SQLite.
 */
package net.sqlcipher.database;

import android.content.Context;

/**
 * Creates, upgrades and opens the database named name (in the context's database directory) through
 * Android's SQLiteOpenHelper, and hands onCreate and onUpgrade on to the subclass.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    /** The wrapper of the Android database last handed out, so one open database has one wrapper. */
    private SQLiteDatabase wrapper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** The password is not applied. */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return wrap(helper.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    /** The password is not applied. */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        try {
            return wrap(helper.getReadableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public synchronized void close() {
        helper.close();
        wrapper = null;
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapper == null || !wrapper.wraps(db)) {
            wrapper = new SQLiteDatabase(db);
        }
        return wrapper;
    }
}
