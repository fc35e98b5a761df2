/*
 * Represents one row of the top_filter table, plus a synthetic "all" entry with serial -1 that has
 * no row and is handled separately in getColor, getName, getNameForSerial and the list builders.
 * Instance fields are filled on demand: loadFields runs the shared loader query with this object's
 * serial. Static helpers keep the selected serial in Preferences, cache the row count, and build
 * serial, name and cursor lists for display, optionally led by the "all" entry.
 */
package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import net.sqlcipher.SQLException;

public class TopFilter extends DataObject {

    /**
     * SQL QUERY
     */
    protected static DataObject.CursorQuery loader = new DataObject.CursorQuery("SELECT name, picture_url, picture_thumb_url," +
            "color FROM top_filter WHERE serial = ?1") {
        @Override
        protected String describe(DataObject object) {
            return "hydrate( " + object.getSerial() + " )";
        }

        // Columns are read by index in the order of the SELECT: name, picture_url,
        // picture_thumb_url, color. A missing color becomes "" rather than null.
        @Override
        protected void readRow(DataObject object, Cursor cursor) throws SQLException {
            TopFilter topFilter = (TopFilter) object;
            topFilter.name = CursorUtils.getStringOrDefault(cursor, 0, null);
            topFilter.pictureUrl = CursorUtils.getStringOrDefault(cursor, 1, null);
            topFilter.pictureThumbUrl = CursorUtils.getStringOrDefault(cursor, 2, null);
            topFilter.color = CursorUtils.getStringOrDefault(cursor, 3, "");
        }
    };
    /**
     * Raw color text from the database, parsed only in getColor; an empty value yields white.
     */
    private String color = "";
    private String pictureThumbUrl;

    public TopFilter(long serial) {
        super(serial);
    }

    /**
     * COLOR
     *
     * @return the themed "all" color for the "all" entry, otherwise the parsed color or -1 (white)
     */
    public int getColor() {
        // The "all" entry has no row, so it takes its color from the theme and never triggers a
        // load.
        if (serial == -1L) {
            return ThemeManager.ThemeIntBuilder.of(Controller.getContext()).withResId(R.color.topfilter_all_color).getInt();
        }

        ensureLoaded();
        // White stays the result when the text is empty or parseColor rejects it; for example
        // "#GG0000" is logged and white is returned.
        int ncolor = Color.WHITE;
        if (!TextUtils.isEmpty(color)) {
            try {
                ncolor = Color.parseColor(color);
            } catch (IllegalArgumentException iae) {
                Logger.error("TopFilter", "INVALID color = " + color, iae);
            }
        }

        return ncolor;
    }

    public static long getSavedSerial(Context context) {
        return readSavedSerial();
    }

    public static void setSavedSerial(Context ctx, long serial) {
        writeSavedSerial(ctx, serial);
    }

    private final static String PREF_NAME = "com.selbero.azimov.model.TopFilter.PREF_NAME";

    /**
     * Read saved serial directly. Older values stored as int are migrated to long.
     *
     * @return the saved serial, or -1 if none is saved
     */
    public static long readSavedSerial() {
        final Preferences prefs = Preferences.getInstance();

        // If the stored value is not a long, getLong throws ClassCastException. The int is then
        // read and rewritten as a long so later reads succeed directly, and it is returned.
        try {
            return prefs.getLong(PREF_NAME, -1L);
        } catch (ClassCastException cce) {
            final int oserial = prefs.getInt(PREF_NAME, -1);
            prefs.putLong(PREF_NAME, oserial);
            return oserial;
        }
    }

    public static void writeSavedSerial(Context ctx, long serial) {
        Preferences.getInstance().putLong(PREF_NAME, serial);
    }

    /**
     * Relies on countTopFilters, so the answer comes from the cached count whenever one is stored.
     */
    public static boolean hasNoTopFilters() {
        final int topFilterCount = countTopFilters();
        return (topFilterCount == 0);
    }

    /**
     * True when at least one event category belongs to this top filter, through
     * event_category_top_filter_links where that table exists and through top_filter_ref otherwise.
     */
    public boolean hasCategories() {
        DbHelper db = Database.getOpenDatabase();
        if (db == null) {
            return false;
        }
        // The links table is preferred when it exists; otherwise the single top_filter_ref column
        // on event_category is counted.
        String query = DbHelper.tableExists(db, "event_category_top_filter_links")
                ? "SELECT COUNT(*) FROM event_category_top_filter_links WHERE top_filter = ?"
                : "SELECT COUNT(*) FROM event_category WHERE top_filter_ref = ?";
        Cursor c = null;
        try {
            c = db.rawQueryWithArgs(query, new String[]{Long.toString(serial)});
            // True only when the cursor exists, has a first row and the count is above zero. Any
            // exception is logged and reported as false.
            return c != null && c.moveToFirst() && c.getInt(0) > 0;
        } catch (Throwable t) {
            Logger.error("TopFilter", "hasTopFilters", t);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static int countTopFilters() {
        // The count is cached under "topfilter_count" and the query runs only when no cached value
        // exists, with 0 as its fallback.
        return CachePreferences.getIntOrCompute("topfilter_count", new CachePreferences.IntProvider() {
            @Override
            public int get() {
                return queryDouble("SELECT COUNT(*) FROM top_filter", 0d).intValue();
            }
        });
    }

    public static SqlCursorLoader createCursor(final Context context, boolean includePrepend) {
        SqlCursorLoader loader = null;
        try {

            final SqlStatement stmt = new SqlStatement();

            // prepend the "all" entry if requested
            if (includePrepend) {
                // Single quotes are doubled so the localized name can sit inside an SQL literal;
                // for example "it's" becomes 'it''s'.
                final String allName = context.getString(R.string.topfilter_all).replace("'", "''");
                // The prepended row matches the column count of the second SELECT: -1 as _id, the
                // name, and empty strings for color and picture_url.
                stmt.append("SELECT -1 as _id, '" + allName + "' as name, " +
                        "'', '' UNION ");
            }

            stmt.append("SELECT serial as _id, name, color, picture_url FROM top_filter");

            // create the loader
            loader = new SqlCursorLoader(context, stmt);
        } catch (Throwable t) {
            // no loader on failure
        }
        // Null when building the statement or loader throws.
        return loader;
    }


    @Override
    public String getName() {
        if (serial == -1L) {
            return Controller.getContext().getString(R.string.topfilter_all);
        }

        return super.getName();
    }

    public static String getNameForSerial(long serial) {
        if (serial == -1L) {
            return Controller.getContext().getString(R.string.topfilter_all);
        }

        // The serial is a long, so concatenating it needs no quoting. Null is passed as the
        // default value.
        final String query = "SELECT name FROM top_filter WHERE serial = " + serial;
        return DataObject.getSettingValue(query, null);
    }

    /**
     * Get all top filter serials
     *
     * @return the serials, preceded by -1 if includePrepend is set
     */
    public static long[] getSerials(boolean includePrepend) {
        return getSerialsFrom(includePrepend, "top_filter");
    }

    public static long[] getSerialsFrom(boolean includePrepend, String tableName) {
        Cursor cursor = null;
        long[] results = new long[0];
        try {
            // tableName is concatenated directly and must have name, serial and sort_order
            // columns.
            cursor = Database.getOpenDatabase().rawQuery("SELECT name, serial FROM " + tableName + " ORDER BY sort_order");
            if (includePrepend) {
                // Slot 0 holds -1 and each row shifts up by one. For example, three rows give
                // length 4: [-1, s0, s1, s2].
                results = new long[cursor.getCount() + 1];
                results[0] = -1L;

                while (cursor.moveToNext()) {
                    results[cursor.getPosition() + 1] = cursor.getLong(1);
                }
            } else {
                results = new long[cursor.getCount()];

                while (cursor.moveToNext()) {
                    results[cursor.getPosition()] = cursor.getLong(1);
                }
            }

        } catch (Throwable t) {
            // Returns the array allocated so far, which is empty if the query itself failed.
            Logger.error("TopFilter.getTopFilterSerials(" + includePrepend + ")", t.toString());
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;
    }

    /**
     * Get names for all top filters. If includePrepend = true, the "all" string is prepended
     * to the resulting array.
     * <p/>
     * includePrepend = false: index -> NAME<br/>
     * <p/>
     * includePrepend = true:
     * 0 -> "ALL"
     * 1 -> NAME [0]<br/>
     * ...
     * </p>
     *
     * @param includePrepend
     * @return the names, or null on failure
     */
    public static String[] getNames(boolean includePrepend) {
        return getNamesFrom(includePrepend, "top_filter", "ORDER BY sort_order");
    }

    /**
     * orderBy is appended verbatim, so it must carry the ORDER BY keyword itself, as getNames
     * does.
     */
    public static String[] getNamesFrom(boolean includePrepend, String tableName, final String orderBy) {
        Cursor cursor = null;
        try {
            // query the database
            cursor = Database.getOpenDatabase().rawQuery("SELECT name, serial FROM " + tableName + " " + orderBy);

            String[] results = null;
            if (includePrepend) {
                results = new String[cursor.getCount() + 1];
                // Index 0 is the localized "all" label, and cursor row n goes to n + 1.
                results[0] = Controller.getContext().getString(R.string.topfilter_all);
                while (cursor.moveToNext()) {
                    results[cursor.getPosition() + 1] = cursor.getString(0);
                }
            } else {
                results = new String[cursor.getCount()];
                while (cursor.moveToNext()) {
                    results[cursor.getPosition()] = cursor.getString(0);
                }
            }

            return results;
        } catch (Throwable t) {
            // Unlike getSerialsFrom, a failure here yields null rather than an array.
            Logger.error("TopFilter.getTopFilterNames(context, " + includePrepend + ")", t.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    @Override
    protected void loadFields() {
        // Runs the shared query with this serial bound to ?1, and readRow copies the columns into
        // the fields.
        loader.load(this);
    }

    @Override
    public String getTableName() {
        // Names the table these rows come from.
        return "top_filter";
    }
}
