/*
 * Opens a SQLCipher database file through a private SQLiteOpenHelper subclass, which creates four
 * tables when the file is first created, and exposes the handle plus delete, rename and name
 * lookup for rows of the pin table. open loads the native libraries, then builds the helper and
 * opens the writable database. getDatabase and the pin methods use the handle that open stored, so
 * they need open first. close releases the helper and clears both fields, so a later open starts
 * over.
 */
package com.selbero.azimov.model2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The app-wide cache DB of the multi-event picker (pid, pid_category, cache_record) and the user's
 * map pins. open must be called before getDatabase and the pin methods.
 */
public class DatabaseHelper {

    /**
     * The OpenHelper passes this name and version on; onCreate runs only when no database of this
     * name exists yet.
     */
    private static final String DATABASE_NAME = "cache.db";
    private static final int DATABASE_VERSION = 1;

    private OpenHelper openHelper;
    private SQLiteDatabase database;

    public void open(Context context) {
        // SQLCipher's native libraries have to be loaded before any database is opened, so this
        // comes before the helper is built.
        SQLiteDatabase.loadLibs(context);
        openHelper = new OpenHelper(context.getApplicationContext());
        database = openHelper.getWritableDatabase("");
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Closes this helper; the next open reopens the DB.
     */
    public void close() {
        // The null check lets close run before open, or twice in a row.
        if (openHelper != null) {
            openHelper.close();
        }
        // After close, getDatabase returns null until open is called again.
        openHelper = null;
        database = null;
    }

    public void removeById(long pinId) {
        // An id with no row deletes nothing.
        database.delete("pin", "_id = ?", new String[]{String.valueOf(pinId)});
    }

    public void updateName(long pinId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // An id with no row updates nothing; no pin is inserted.
        database.update("pin", values, "_id = ?", new String[]{String.valueOf(pinId)});
    }

    /**
     * @return the pin's name, or null when there is no such pin
     */
    public String getName(long pinId) {
        Cursor cursor = database.query("pin", new String[]{"name"}, "_id = ?",
                new String[]{String.valueOf(pinId)}, null, null, null);
        try {
            // _id is the primary key, so at most one row matches; moveToFirst is false when none
            // does.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All four tables are created in one pass; pin holds only an AUTOINCREMENT _id and a
            // name.
            db.execSQL("CREATE TABLE pid (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, featured INTEGER DEFAULT(0),"
                    + " title TEXT, time_start TEXT, time_stop TEXT, start_date_tz TEXT, end_date_tz TEXT, tz TEXT,"
                    + " city TEXT, country TEXT, gps_lat REAL, gps_lng REAL, picture_url TEXT, picture_thumb TEXT,"
                    + " background_image_url TEXT, description TEXT, website TEXT, venue TEXT, active INTEGER,"
                    + " search TEXT, original_id TEXT, original_code TEXT, registration_link TEXT, store_link TEXT,"
                    + " category INTEGER, password_reset_page_url TEXT, auth_url TEXT, auth_token TEXT,"
                    + " login_required INTEGER DEFAULT(0), extra TEXT, magic_link_enabled INTEGER DEFAULT(0),"
                    + " access_timestamp TIMESTAMP DEFAULT(0))");
            db.execSQL("CREATE TABLE pid_category (_id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id INTEGER, title TEXT,"
                    + " count TEXT, thumb_image TEXT)");
            db.execSQL("CREATE TABLE cache_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT UNIQUE,"
                    + " interval INTEGER, last_update_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
            db.execSQL("CREATE TABLE pin (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
