/*
 * Reads every row of the application_shortcut table through a DbHelper and turns each one into a
 * ShortcutEntry, keeping the order the query sorts them in. A missing database or missing table
 * gives an empty list rather than an error, so a caller such as ShortcutPublisher can run it
 * before the table exists.
 */
package com.pritelor.core.product;

import android.database.Cursor;

import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.List;

public class ShortcutLoader {
    private final DbHelper database;

    public ShortcutLoader(DbHelper database) {
        this.database = database;
    }

    /**
     * Returns a new list on every call; the list is empty when database is null or the table is
     * absent.
     */
    public List<ShortcutEntry> loadShortcuts() {
        final List<ShortcutEntry> shortcuts = new ArrayList<>();

        if (database == null || !DbHelper.tableExistsUncached(database, "application_shortcut")) {
            return shortcuts;
        }

        final SqlStatement query = buildQuery();
        final Cursor cursor = database.runQuery(query);
        try {
            // Column indices are looked up once, before the loop. The names must match those
            // selected in buildQuery, because an unmatched name gives -1.
            final int serialIndex = cursor.getColumnIndex("serial");
            final int titleIndex = cursor.getColumnIndex("title");
            final int subtitleIndex = cursor.getColumnIndex("subtitle");
            final int pictureIndex = cursor.getColumnIndex("picture_url");
            final int linkIndex = cursor.getColumnIndex("link_url");

            while (cursor.moveToNext()) {
                final long serial = cursor.getLong(serialIndex);
                final String title = cursor.getString(titleIndex);
                final String subtitle = cursor.getString(subtitleIndex);
                final String pictureUrl = cursor.getString(pictureIndex);
                final String linkUrl = cursor.getString(linkIndex);

                shortcuts.add(new ShortcutEntry(serial, title, subtitle, pictureUrl, linkUrl));
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a row throws.
            cursor.close();
        }

        return shortcuts;
    }

    /**
     * Sorts by sort_order, then by title ignoring case, then by serial. Rows with equal sort_order
     * and titles that differ only in case still come out in a fixed order.
     */
    private SqlStatement buildQuery() {
        return new SqlStatement("SELECT ")
                .append("serial, ")
                .append("title, ")
                .append("subtitle, ")
                .append("picture_url, ")
                .append("link_url")
                .append(" FROM ")
                .append("application_shortcut")
                .append(" ORDER BY sort_order, title COLLATE NOCASE, serial");
    }
}
