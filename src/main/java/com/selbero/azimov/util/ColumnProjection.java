package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ordered list of select columns ("table.column", "expr AS alias" or "expr alias"). toSql gives
 * the select list; indexOf gives a column's position, which is its index in a cursor of a query
 * selecting toSql.
 */
public class ColumnProjection {

    private final List<String> columns = new ArrayList<String>();

    public ColumnProjection(String... columns) {
        for (String column : columns) {
            add(column);
        }
    }

    /**
     * Appends a column; a column already in the projection is not added twice, so positions stay
     * as they are.
     */
    public void add(String column) {
        if (!columns.contains(column)) {
            columns.add(column);
        }
    }

    /**
     * The position of the column named either by its full expression or by its alias, or -1.
     * Example: "_id" finds "event.serial _id", "event.name" finds "event.name".
     */
    public int indexOf(String name) {
        for (int i = 0; i < columns.size(); i++) {
            final String column = columns.get(i);
            if (column.equals(name) || name.equals(aliasOf(column))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The select list, e.g. "event.serial _id, event.name".
     */
    public String toSql() {
        return TextUtils.join(", ", columns);
    }

    public String[] toColumnList() {
        return columns.toArray(new String[columns.size()]);
    }

    private static String aliasOf(String column) {
        final String trimmed = column.trim();
        final int as = trimmed.toUpperCase(Locale.US).lastIndexOf(" AS ");
        if (as >= 0) {
            return trimmed.substring(as + 4).trim();
        }
        final int space = trimmed.lastIndexOf(' ');
        return space >= 0 ? trimmed.substring(space + 1) : trimmed;
    }
}
