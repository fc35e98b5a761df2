package com.selbero.azimov.model2;

import android.database.Cursor;

import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;

import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Key-value settings read into memory, with lookups that prefer staging and Android-specific keys.
 */
public class KeyValueTable {

    public static class KeyValueException extends Exception {

        KeyValueException() {
        }

        KeyValueException(String s) {
            super(s);
        }

        KeyValueException(Throwable cause) {
            super(cause);
        }

    }

    /**
     * Table holding key-value pairs we read from
     */
    private SQLiteDatabase database;
    private String table;
    private String keyColumn;
    private String valueColumn;
    private String blobColumn;

    // CAN PULL FROM IN-MEM CACHE OR DIRECT FROM DATABASE
    private static HashMap<String, String> cache = new HashMap<String, String>();

    /**
     * Constructor taking the table and column names to read from
     *
     * @param database
     * @param table
     * @param keyColumn
     * @param valueColumn
     * @param blobColumn
     */
    public KeyValueTable(SQLiteDatabase database, String table, String keyColumn, String valueColumn, String blobColumn) {
        this.database = database;
        this.table = table;
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
        this.blobColumn = blobColumn;

        rebuildCache();
    }

    /**
     * The cache is static, so a rebuild from any instance replaces the values seen by every
     * instance.
     */
    public void rebuildCache() {
        // early bird
        if (database == null || !database.isOpen()) {
            return;
        }
        // skip
        if (!DbHelper.tableExists(Database.getOpenDatabase(), table)) {
            return;
        }
        // Cleared only after the open and table checks pass, so a closed database keeps the
        // previous values.
        cache.clear();
        Cursor cursor = null;
        try {
            cursor = database.query(table,
                    new String[]{keyColumn, valueColumn, blobColumn}, // columns
                    null, null, null, null, null);
            while (cursor.moveToNext()) {
                try {
                    String key = cursor.getString(0);
                    if (AppUtil.isNotEmpty(key)) {
                        // Keys are stored trimmed and lower case, matching the normalisation in
                        // getValue.
                        key = key.trim().toLowerCase(Locale.US);
                        int type = cursor.getType(1);
                        if (type != Cursor.FIELD_TYPE_BLOB) {
                            // A NULL or empty value falls back to the blob column read as text.
                            String value = cursor.getString(1);
                            if (value == null || value.length() == 0) {
                                value = cursor.getString(2);
                            }
                            cache.put(key, value);
                        } else {
                            // convert to "true" if not null
                            boolean present = !cursor.isNull(1);
                            cache.put(key, String.valueOf(present));
                        }
                    }
                } catch (Exception e) {
                    Logger.warn("KeyValueDbTable", "rebuildMemoryCache()", e);
                }
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
    /**
     * Check if we have an open database onto the model
     *
     * @return True if there is an open database
     */
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Find a single value
     * Query the keyvalues table for a well formatted key
     * String keys are assumed as the '.android' is appended to seek
     *
     * @param key
     * @return
     * @throws KeyValueException
     */
    public String getValue(String key) throws KeyValueException {

        if (key == null) {
            throw new KeyValueException();
        }
        // if we have no cached settings reload them from db
        if (cache == null || cache.isEmpty()) {
            rebuildCache();
        }

        key = key.trim().toLowerCase(Locale.US);

        // staging values take precedence unless the live API is used
        if (!ResourceUtils.getBoolean("is_live_api", false)) {
            if (cache.containsKey(key + ".staging.android")) {
                return cache.get(key + ".staging.android");
            }
            if (cache.containsKey(key + ".staging")) {
                return cache.get(key + ".staging");
            }
        }
        if (cache.containsKey(key + ".android")) {
            return cache.get(key + ".android");
        }
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        // Thrown rather than returning null, so callers must handle missing keys.
        throw new KeyValueException("No cached value for: " + key);


    }

    /**
     * Get BLOB settings
     *
     * @param key
     * @return
     * @throws KeyValueException
     */
    public byte[] getBlob(String key) throws KeyValueException {

        byte[] blob;

        if (!isOpen()) {
            return new byte[0];
        }

        Cursor cursor = null;
        try {

            // LIKE treats % and _ in the key as wildcards. Only one row is read; the value column
            // is tried first, then the blob column.
            cursor = database.query(table,
                    new String[]{valueColumn, blobColumn}, // columns
                    keyColumn + " LIKE ?", new String[]{key}, // selection & args
                    null, null, null, "1");

            if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                throw new KeyValueException("No blob value for: " + key);
            }

            blob = cursor.getBlob(0);
            if (blob == null || blob.length == 0) {
                blob = cursor.getBlob(1);
            }

        } catch (SQLiteException e) {
            throw new KeyValueException(e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return blob;
    }

}
