package com.selbero.azimov.util;

import android.database.Cursor;

import java.util.Set;

/**
 * Cursor helpers. All close methods accept null.
 */
public class CursorUtils {

    public static void close(final Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Closes the cursor and ignores any error on closing.
     */
    public static void closeQuietly(final Cursor cursor) {
        try {
            close(cursor);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Closes the cursor unless it is already closed.
     */
    public static void closeCursor(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * @return the column's string, or defaultValue when the column is null
     */
    public static String getStringOrDefault(final Cursor cursor, final int columnIndex, final String defaultValue) {
        return cursor.isNull(columnIndex) ? defaultValue : cursor.getString(columnIndex);
    }

    /**
     * @return the columns joined for a select list, e.g. "a, b, c"
     */
    public static String columnList(final Set<? extends Enum<?>> columns) {
        final StringBuilder list = new StringBuilder();
        for (final Enum<?> column : columns) {
            if (list.length() > 0) {
                list.append(", ");
            }
            list.append(column.toString());
        }
        return list.toString();
    }
}
