/*
 * Opens an encrypted SQLite database file and builds its schema in two ways. A new file gets every
 * table of CREATE_TABLES from onCreate in one pass. Tables described by a TableDefinition are
 * handled one at a time through run, which creates the table or applies its migration steps and
 * records the version it reached in table_versions. The tables made by onCreate have no row there,
 * so run reads them as version 0. onUpgrade, called when an existing file's version is below
 * DATABASE_VERSION, hands the whole database to an attendee favourites migration.
 */
package com.selbero.azimov.data.favorites;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.MeetingObject;
import com.selbero.azimov.util.Logger;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the encrypted user data DB (favourites, leads, messages, notes, ...) in the app's database
 * directory. onCreate builds the tables the stores read and write; tables that come with a
 * TableDefinition are created or migrated by run.
 */
public class UserDataOpenHelper extends SQLiteOpenHelper {

    /**
     * Log tag used when run fails.
     */
    private static final String TAG = "UserDataOpenHelper";

    /**
     * The open helper compares this with the version stored in the file: a file at 0 gets
     * onCreate, and an existing file below this number gets onUpgrade. It is separate from the
     * per-table versions kept by run.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The schema version of each table created through run, so later versions can be migrated.
     */
    private static final String TABLE_VERSIONS = "table_versions";

    /**
     * Executed in array order by onCreate on a fresh file. table_versions comes first, so run can
     * read and write it on any file built here. None of these statements use IF NOT EXISTS, so
     * they must run against an empty database, and none of these tables gets a row in
     * table_versions.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE " + TABLE_VERSIONS + " (table_name TEXT PRIMARY KEY, version INTEGER NOT NULL)",

            "CREATE TABLE EventFavorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER, pid TEXT,"
                    + " active INTEGER DEFAULT(0), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0),"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, reminder INTEGER DEFAULT(0), title TEXT, subtitle TEXT,"
                    + " calendar_id INTEGER DEFAULT(0), calendar_event_id INTEGER DEFAULT(0))",

            "CREATE TABLE IndexFavorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER, pid TEXT, name TEXT,"
                    + " active INTEGER DEFAULT(0), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0),"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",

            "CREATE TABLE VenueFavorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER, pid TEXT, name TEXT,"
                    + " active INTEGER DEFAULT(0), synchronised INTEGER DEFAULT(0), synchronisedext INTEGER DEFAULT(0),"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",

            "CREATE TABLE AttendeeFavorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER, pid TEXT,"
                    + " active INTEGER DEFAULT(0), synchronised INTEGER DEFAULT(0), synchronised_ext INTEGER DEFAULT(0),"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",

            "CREATE TABLE DirectMessages (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE, pid TEXT,"
                    + " other_attendee_serial INTEGER, message TEXT, sent INTEGER DEFAULT(0), read INTEGER DEFAULT(0),"
                    + " synchronised INTEGER DEFAULT(0), timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",

            "CREATE TABLE Lead (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE, pid TEXT, first_name TEXT,"
                    + " last_name TEXT, picture_url TEXT, notes TEXT, search TEXT, active INTEGER DEFAULT(1),"
                    + " synchronised INTEGER DEFAULT(0), additional_info_synced INTEGER DEFAULT(0), temp INTEGER DEFAULT(0),"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",

            "CREATE TABLE LeadDataExtension (_id INTEGER PRIMARY KEY AUTOINCREMENT, serial_ref INTEGER, pid TEXT,"
                    + " key TEXT, value TEXT, synchronised INTEGER DEFAULT(0), UNIQUE (serial_ref, key, pid))",

            "CREATE TABLE aux_attendee_data (serial INTEGER PRIMARY KEY AUTOINCREMENT, table_name TEXT, serial_ref TEXT,"
                    + " key TEXT, title TEXT, subtitle TEXT, picture_url TEXT, link TEXT, value TEXT, grouping TEXT,"
                    + " sort_order INTEGER DEFAULT(0), UNIQUE (table_name, serial_ref, key))",

            LiveStreamMessages.CREATE_TABLE_WITH_ORIG_UUID,

            "CREATE TABLE social_messages (uuid TEXT PRIMARY KEY, parent_uuid TEXT, author_id INTEGER, date TEXT,"
                    + " like_count INTEGER DEFAULT(0), comment_count INTEGER DEFAULT(0), small_image_url TEXT, message TEXT,"
                    + " anonymous INTEGER DEFAULT(0), large_image_url TEXT, visible INTEGER DEFAULT(1), image_path TEXT)",

            "CREATE TABLE messages_sync (message_uuid TEXT PRIMARY KEY, synced INTEGER DEFAULT(0))",

            "CREATE TABLE deleted (deleted_serial TEXT PRIMARY KEY, synced INTEGER DEFAULT(0))",

            "CREATE TABLE social_comment (uuid TEXT PRIMARY KEY, parent_uuid TEXT, message TEXT, status TEXT,"
                    + " attendee_id INTEGER, anonymous INTEGER DEFAULT(0), date TEXT, synced INTEGER DEFAULT(0),"
                    + " visible INTEGER DEFAULT(1))",

            "CREATE TABLE social_likes (message_uuid TEXT, user_id INTEGER, name TEXT, PRIMARY KEY (message_uuid, user_id))",

            "CREATE TABLE social_hash_tags (message_uuid TEXT, tag TEXT, PRIMARY KEY (message_uuid, tag))",

            "CREATE TABLE sync_tags (serial TEXT PRIMARY KEY, active INTEGER DEFAULT(0), synced INTEGER DEFAULT(0))",

            "CREATE TABLE FeedbackAnswers (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, event_Serial TEXT,"
                    + " owner_type TEXT, set_id INTEGER, question_serial INTEGER, ANSWER TEXT, synchronised INTEGER DEFAULT(0),"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE (pid, event_Serial, owner_type, question_serial))",

            "CREATE TABLE SessionLivePolls (_id INTEGER PRIMARY KEY, session TEXT, question TEXT, type TEXT, options TEXT,"
                    + " added TEXT, results TEXT, num_users INTEGER, open TEXT, closed TEXT, active INTEGER, grp INTEGER,"
                    + " layout TEXT, correct_answer TEXT)",

            "CREATE TABLE SessionLivePollAnswers (poll_id INTEGER PRIMARY KEY, session TEXT, answers TEXT,"
                    + " synchronised INTEGER DEFAULT(0))",

            "CREATE TABLE UserActions (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, action_key TEXT, meta TEXT,"
                    + " synced INTEGER DEFAULT(0), timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",

            "CREATE TABLE Notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, category TEXT, object_id INTEGER,"
                    + " note TEXT, active INTEGER DEFAULT(1), synchronised INTEGER DEFAULT(0),"
                    + " timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE (pid, category, object_id))",

            "CREATE TABLE " + MeetingObject.TABLE + " (_id INTEGER PRIMARY KEY, meeting_id TEXT, name TEXT,"
                    + " start_time TEXT, end_time TEXT, picture TEXT, location TEXT, description TEXT, extras TEXT)",
    };

    /**
     * The null argument selects the library's default cursor factory, and the context comes from
     * the app-wide Controller rather than from the caller.
     */
    public UserDataOpenHelper(String name) {
        super(Controller.getContext(), name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            // A failing statement throws out of onCreate and stops the remaining statements.
            db.execSQL(sql);
        }
    }

    /**
     * Does the same work whatever oldVersion and newVersion are, so every upgrade of the file runs
     * the attendee favourites migration.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // older attendee favourites keyed rows by attendee_id
        AttendeeFavoriteStore.migrateAttendeeSerial(db);
    }

    /**
     * Creates the table of the definition when it is missing, or runs its migration steps when the
     * stored version is older than the definition's version.
     */
    public void run(SQLiteDatabase db, TableDefinition table) {
        // Read once so the log message and the version record use the same values.
        final String name = table.getTable();
        final int version = table.getVersion();

        // Creating or migrating the table and recording its version commit together. If any
        // statement throws, setTransactionSuccessful is skipped and endTransaction rolls
        // everything back, so the stored version stays old and the same steps are tried again on
        // the next run.
        db.beginTransaction();
        try {
            // A missing table is built straight at the definition's version, so no migration steps
            // run. For example, a definition at version 3 on a new file gets createTableSql and a
            // version row of 3.
            if (!exists(db, name)) {
                db.execSQL(table.createTableSql());
                storeVersion(db, name, version);
            } else {
                // A table without a version row, such as one made by onCreate, reads as 0, so
                // getMigrationSteps(0) is asked for its steps.
                final int current = storedVersion(db, name);
                // Only an older stored version triggers work. Stored 1 with definition 3 runs
                // getMigrationSteps(1) and stores 3, while stored 3 or higher leaves the table and
                // its row untouched.
                if (current < version) {
                    final List<String> steps = table.getMigrationSteps(current);
                    // Null steps mean no statements, yet the version below is still recorded.
                    if (steps != null) {
                        for (String sql : steps) {
                            db.execSQL(sql);
                        }
                    }
                    // Stamped after the steps, so a later run with the same definition finds
                    // nothing to do.
                    storeVersion(db, name, version);
                }
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            // Logged with the table name and rethrown unchanged, so the caller still sees the
            // failure.
            Logger.error(TAG, "run " + name, e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks the name up in sqlite_master restricted to type 'table', so an index or view with that
     * name does not count.
     */
    private static boolean exists(SQLiteDatabase db, String table) {
        final Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the version that storeVersion last wrote for the table, defaulting to 0 when there is
     * none.
     */
    private static int storedVersion(SQLiteDatabase db, String table) {
        final Cursor cursor = db.query(TABLE_VERSIONS, new String[]{"version"}, "table_name = ?",
                new String[]{table}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * table_name is the primary key of table_versions and CONFLICT_REPLACE replaces an existing
     * row, so each table keeps exactly one version row.
     */
    private static void storeVersion(SQLiteDatabase db, String table, int version) {
        final ContentValues values = new ContentValues();
        values.put("table_name", table);
        values.put("version", version);
        db.insertWithOnConflict(TABLE_VERSIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
