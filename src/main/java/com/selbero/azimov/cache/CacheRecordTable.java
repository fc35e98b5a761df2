package com.selbero.azimov.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Logger;
import com.selbero.azimov.model2.DatabaseHelper;
import com.selbero.azimov.util.Hashing;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * One row per hashed key, holding when it was last stored and an interval in seconds. isExpired
 * compares the two.
 */
public class CacheRecordTable {

    private static CacheRecordTable instance;

    private SQLiteDatabase database;

    /**
     * singleton
     *
     * @param c
     * @return
     */
    public static synchronized CacheRecordTable getInstance(final Context c) {
        if (instance == null)
            instance = new CacheRecordTable(c);

        return instance;
    }

    /**
     * avoid instantiation
     *
     * @param c
     */
    private CacheRecordTable(final Context c) {

        final DatabaseHelper dbHelper = new DatabaseHelper();
        dbHelper.open(c);
        database = dbHelper.getDatabase();
    }

    /**
     * stores an interval for a given retrieval key. Inserts if required otherwise updates if the key is exists
     *
     * @param key
     * @param interval
     */
    public synchronized void storeInterval(final String key, final int interval) {
        storeInterval(key, (long) interval);
    }

    /**
     * stores an interval for a given retrieval key. Inserts if required otherwise updates if the key is exists
     *
     * @param key
     * @param interval
     */
    public synchronized void storeInterval(final String key, final long interval) {

        String hashKey = hashKey(key);

        try {
            database.beginTransaction();
            // hasRecord takes the raw key and hashes it itself. The lock is reentrant, so calling
            // it here does not block.
            if (hasRecord(key)) {

                // builds the UPDATE query and executes
                final String sqlQuery = "UPDATE cache_record SET last_update_timestamp = CURRENT_TIMESTAMP," + "interval = " + interval + " WHERE hash = '" + hashKey + "'";

                database.execSQL(sqlQuery);

            } else {

                // inserts a new record
                final ContentValues record = new ContentValues();
                record.put("hash", hashKey);
                record.put("interval", interval);

                database.insert("cache_record", null, record);
            }

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.debug("CacheRecordTable", e.getMessage());
        } finally {
            database.endTransaction();
        }

    }

    /**
     * checks the database to determine if the item under the given key has expired
     *
     * @param key
     * @return
     */
    public synchronized boolean isExpired(final String key) {
        boolean expired = false;

        // A key with no record counts as expired.
        if (!hasRecord(key)) {
            return true;
        }

        // sql query checks the current time against last update against the
        // duration
        String sql = "SELECT count(_id), strftime('%s','now') - strftime('%s',last_update_timestamp) AS diff" + " FROM cache_record" + " WHERE diff > interval" + " AND hash = '" + hashKey(key) + "'";

        int count = 0;
        try (Cursor cursor = database.rawQuery(sql, null)) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (SQLException e) {
            Logger.debug("CacheRecordTable", e.getMessage());
        }

        if (count > 0) {
            expired = true;
        }

        return expired;
    }

    /**
     * checks if there is a record for the given key
     *
     * @param key
     * @return
     */
    public synchronized boolean hasRecord(final String key) {

        final String hash = hashKey(key);
        boolean hasRecord = false;

        try (Cursor cursor = database.query("cache_record", new String[]{"hash"}, "hash = ? ", new String[]{hash}, null, null, null)) {
            hasRecord = cursor.moveToFirst();
        } catch (SQLException e) {
            Logger.debug("CacheRecordTable", e.getMessage());
        }

        return hasRecord;
    }

    /**
     * removes an entry from the table
     */
    public synchronized void removeRecord(final String key) {

        final String hash = hashKey(key);

        // Removing an unknown key changes nothing. Either way, isExpired then returns true.
        database.delete("cache_record", "hash = ? ", new String[]{hash});
    }

    /**
     * hash the given key
     *
     * @param key
     * @return
     */
    private String hashKey(final String key) {
        // Every lookup and write goes through this, so the table holds only hashes, never raw
        // keys.
        return Hashing.hash(key);
    }
}
