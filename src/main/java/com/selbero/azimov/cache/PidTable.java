package com.selbero.azimov.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.model2.DatabaseHelper;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Single shared instance over the pid table. A row is identified by pid together with featured, so
 * one pid can have one row per featured value. Most list queries group by pid to show it once.
 */
public class PidTable {

    public enum SortOrder {
        /**
         * Each constant's first value is the column to sort by. DISTANCE names gps_lat, so sorting
         * on it orders by latitude alone.
         */
        DATE("start_date_tz", "Date"), DISTANCE("gps_lat", "Distance"), NAME("title", "Alphabetical");

        private String colName, displayName;

        private SortOrder(String colName, String displayText) {
            this.colName = colName;
            this.displayName = displayText;
        }

        public String getColomnName() {
            return colName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Projection for every cursor built here. category is written by updatePids but is not in this
     * list, so those cursors do not carry it.
     */
    private static String[] columns = {"_id", "pid", "title", "time_start", "time_stop", "start_date_tz",
            "end_date_tz", "tz", "city", "country", "gps_lat", "gps_lng", "picture_url", "picture_thumb",
            "background_image_url", "description", "website", "venue", "active", "search", "original_id",
            "original_code", "registration_link", "store_link", "password_reset_page_url", "auth_url",
            "auth_token", "login_required", "extra", "magic_link_enabled", "access_timestamp", "featured"};
    /**
     * Sentinel for "no row", the same value insert returns when it fails.
     */
    private static int notFoundId = -1;

    private static PidTable instance;
    private SQLiteDatabase database;

    /**
     * singleton
     *
     * @param c
     * @return
     */
    public static synchronized PidTable getInstance(final Context c) {
        if (instance == null)
            instance = new PidTable(c);

        return instance;
    }

    /**
     * avoid instantiation
     *
     * @param c
     */
    private PidTable(final Context c) {
        final DatabaseHelper dbHelper = new DatabaseHelper();
        dbHelper.open(c);
        database = dbHelper.getDatabase();
    }

    /**
     * updates the pid table
     *
     * @param pids
     */
    public synchronized void updatePids(final ArrayList<Event> pids, final int featured) {

        // store inserted or updated cache IDs in this list
        String rowIds = "";

        // creates the query string and parameters
        database.beginTransaction();
        // Treats pids as the complete set for this featured value. Matching rows are updated, new
        // ones inserted, and any other row with the same featured value is deleted. Everything
        // runs in one transaction, so a SQLException leaves the table as it was.
        try {
            for (final Event pid : pids) {
                final ContentValues values = new ContentValues();

                values.put("title", pid.getTitle());
                values.put("time_start", pid.getTimeStart());
                values.put("time_stop", pid.getTimeStop());
                values.put("start_date_tz", pid.getStartDateTz());
                values.put("end_date_tz", pid.getEndDateTz());
                values.put("tz", pid.getTz());
                values.put("city", pid.getCity());
                values.put("country", pid.getCountry());
                values.put("gps_lat", pid.getGpsLat());
                values.put("gps_lng", pid.getGpsLng());
                values.put("picture_url", pid.getPictureUrl());
                values.put("picture_thumb", pid.getPictureThumb());
                values.put("background_image_url", pid.getBackgroundImageUrl());
                values.put("description", pid.getDescription());
                values.put("website", pid.getWebsite());
                values.put("venue", pid.getVenue());
                values.put("active", pid.getActive());
                values.put("original_id", pid.getOriginalId());
                values.put("original_code", pid.getOriginalCode());
                values.put("registration_link", pid.getRegistrationLink());
                values.put("store_link", pid.getStoreLink());
                values.put("category", pid.getCategory());
                values.put("password_reset_page_url", pid.getPasswordResetPageUrl());
                values.put("auth_url", pid.getAuthUrl());
                values.put("auth_token", pid.getAuthToken());
                values.put("login_required", pid.isLoginRequired() ? 1 : 0);
                values.put("extra", pid.getExtra());
                values.put("magic_link_enabled", pid.isMagicLinkEnabled() ? 1 : 0);
                // The lookup runs inside the transaction and sees rows inserted earlier in this
                // loop. A pid listed twice updates the same row, and its id is appended twice.
                long rowId = findPidRowId(pid.getPid(), featured);

                // update if the PID cache exist, otherwise insert
                if (notFoundId != rowId) {
                    // pid and featured are the match key, so they are left unchanged. rowId keeps
                    // the value found above.
                    database.update("pid", values, "pid=? AND featured =?", new String[]{pid.getPid(), String.valueOf(featured)});
                } else {
                    // The key columns are set only on insert.
                    values.put("pid", pid.getPid());
                    values.put("featured", featured);

                    // A failed insert returns -1 and adds nothing to rowIds.
                    rowId = database.insert("pid", null, values);
                }

                // update row ID
                if (notFoundId != rowId) {
                    // Builds a comma list of kept ids. For example, rows 4, 9 and 12 give
                    // "4,9,12".
                    String id = String.valueOf(rowId);
                    if (TextUtils.isEmpty(rowIds)) {
                        rowIds = id;
                    } else {
                        rowIds += "," + id;
                    }
                }
            }

            // use rowIds to delete the obsolete Pids
            String whereClause = "featured = ? AND _id NOT IN (" + rowIds + ")";
            // Only rows with this featured value are removed. With an empty pids list the clause
            // reads NOT IN (), which SQLite accepts and which matches every row, so all rows with
            // this featured value are deleted.
            database.delete("pid", whereClause, new String[]{String.valueOf(featured)});

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // The error is only logged, and the caller gets no signal that nothing was committed.
            Logger.debug("CachePidTable", e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * @param pid ID
     * @return row ID of the PID. -1 if not found
     */
    private long findPidRowId(final String pid, final int featured) {
        // Returns the _id of the first row for pid and featured. A query error also yields -1,
        // which leads the caller to insert.
        long rowId = notFoundId;
        Cursor cursor = null;

        try {
            cursor = database.query("pid", new String[]{"_id"}, "pid=? AND featured=?", new String[]{pid, String.valueOf(featured)}, null, null, null);
            if (cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
            }
        } catch (SQLException e) {
            Logger.debug("CachePidTable", e.getMessage());
        } finally {
            CursorUtils.closeCursor(cursor);
        }

        return rowId;
    }

    public SqlCursorLoader searchPids(final Context ctx, final String filter) {
        String whereClause;
        String[] whereArgs;

        // filter must not be null. A blank term turns into "0=1", which matches nothing.
        final String searchTerm = filter.trim();
        if (!TextUtils.isEmpty(searchTerm)) {
            whereClause = "( title LIKE ? OR city LIKE ? )";
            // The term is matched as a substring of title or city. A % or _ typed by the user acts
            // as a wildcard.
            whereArgs = new String[]{"%" + searchTerm + "%", "%" + searchTerm + "%"};
        } else {
            whereClause = "0=1";
            whereArgs = null;
        }

        final int num_days_cached = AppSettings.getCacheDays();

        if (num_days_cached > 0) {
            // Keeps pids that stopped within the last N days, or whose original_id is in the
            // stored preference list. That list is pasted in as written and must be a
            // parenthesised SQL list; the default "()" matches nothing. With N = 3 the first test
            // reads time_stop > DATETIME('NOW', '-3 DAYS').
            whereClause += " AND (time_stop > DATETIME('NOW', '-" + num_days_cached + " DAYS')" + " OR original_id IN " + GlobalPreferences.getInstance().getStringValue("PREF_CACHE_MY_EVENTS", "()") + ")";

            // GROUP BY travels inside the where string, so rows are grouped by pid only when a day
            // limit applies.
            whereClause += " GROUP BY pid";
        }

        return new SqlCursorLoader(ctx, database, true, "pid", columns, whereClause, whereArgs, "time_start", null);
    }

    /**
     * Returns list of featured pids
     *
     * @param ctx
     * @return
     */
    public synchronized Cursor getFeaturedPids(final Context ctx, final int featured) {
        String whereClause;
        String orderBy = "time_start";

        // Featured rows (1) are returned regardless of date. For any other value the cache-day
        // limit applies, and day-limited mode narrows it to 1 day.
        if (featured == 1) {
            whereClause = "featured=?";
        } else {
            final int num_days_cached = AppSettings.getCacheDays();
            final boolean dayLimited = AppSettings.isDayLimited();

            // determine cache limit
            int cacheLimit = num_days_cached;
            if (dayLimited) {
                cacheLimit = 1;
            }

            // A limit of zero or less means no date filter.
            if (cacheLimit > 0) {
                whereClause = "featured=? AND time_stop > DATETIME('NOW', '-" + cacheLimit + " DAYS')";
            } else {
                whereClause = "featured=?";
            }
        }

        return database.query("pid", columns, whereClause, new String[]{String.valueOf(featured)}, "pid", null, orderBy);
    }

    /**
     * Returns list of past pids
     *
     * @return
     */
    public synchronized Cursor getPastPids() {
        String whereClause;
        String orderBy = "time_start";

        final int num_days_cached = AppSettings.getCacheDays();

        String whereStart = "";
        String whereEnd = "";
        String groupBy = "pid";
        String orderByDir = " ASC";
        int cacheLimit = num_days_cached;

        if (AppSettings.isDescending()) {
            orderByDir = " DESC";
        }

        if (AppSettings.isDayLimited()) {
            cacheLimit = 1;
        }

        // Past means time_stop lies more than cacheLimit days back, the complement of
        // getCurrentPids' window. With no limit, the clause is empty and every pid is returned.
        if (cacheLimit > 0) {
            whereEnd += "time_stop < DATETIME('NOW', '-" + cacheLimit + " DAYS') ";
        }
        whereClause = whereStart + whereEnd;
        orderBy += orderByDir;

        return database.query("pid", columns, whereClause, null, groupBy, null, orderBy);
    }

    /**
     * Returns list of current pids
     *
     * @param ctx
     * @return
     */
    public synchronized Cursor getCurrentPids(final Context ctx) {
        String whereClause;
        String orderBy = "time_start";

        final int num_days_cached = AppSettings.getCacheDays();

        String whereStart = "";
        String whereEnd = "";
        String groupBy = "pid";
        int cacheLimit = num_days_cached;

        // Current means time_stop within the last N days or later. With N of zero or less, the
        // clause is empty and all pids are returned.
        if (cacheLimit > 0) {
            whereEnd += " time_stop > DATETIME('NOW', '-" + cacheLimit + " DAYS')";
        }
        whereClause = whereStart + whereEnd;

        return database.query("pid", columns, whereClause, new String[]{}, groupBy, null, orderBy);
    }

    /**
     * Returns list of current pids ordered by title
     *
     * @param ctx
     * @return
     */
    public synchronized Cursor getCurrentPidsByTitle(final Context ctx) {
        String whereClause;
        String orderBy = "title";

        final int num_days_cached = AppSettings.getCacheDays();

        String whereStart = "";
        String whereEnd = "";
        String groupBy = "pid";
        int cacheLimit = num_days_cached;

        if (cacheLimit > 0) {
            whereEnd += "  time_stop > DATETIME('NOW', '-" + cacheLimit + " DAYS')";
        }
        whereClause = whereStart + whereEnd;

        return database.query("pid", columns, whereClause, new String[]{}, groupBy, null, orderBy);
    }

    /**
     * Gets a list of all upcoming pids in category, ascending by given column.
     * <p>
     * If category is set to -1, gets a list of all upcoming events.
     *
     * @param category
     * @param sortColumn
     * @return
     */
    public synchronized Cursor getUpcomingPids(final int category, final String sortColumn) {
        // -1 selects every category. sortColumn is placed into ORDER BY as written, so it must be
        // a column name, optionally followed by a direction.
        if (category == -1) {
            return database.query(true, "pid", columns, "time_stop > CURRENT_TIMESTAMP ", null, "pid", null, sortColumn, null);
        }

        return database.query(true, "pid", columns, "category=? " + " AND time_stop > CURRENT_TIMESTAMP ", new String[]{String.valueOf(category)}, "pid", null, sortColumn, null);
    }

    /**
     * Gets a list of all past pids in category, descending by given column.
     * <p>
     * If category is set to -1, gets a list of all past events.
     *
     * @param category
     * @param sortColumn
     * @return
     */
    public synchronized Cursor getPastPidsInCategory(final int category, final String sortColumn) {
        if (category == -1) {
            // Past lists sort case-insensitively and in descending order on the given column.
            return database.query(true, "pid", columns, "time_stop < CURRENT_TIMESTAMP ", null, "pid", null, sortColumn + " COLLATE NOCASE DESC", null);
        }

        return database.query(true, "pid", columns, "category=? " + " AND time_stop < CURRENT_TIMESTAMP ", new String[]{String.valueOf(category)}, "pid", null, sortColumn + " COLLATE NOCASE DESC", null);
    }

    public synchronized Cursor getPidsInCategory(final int category, final String sortColumn) {
        if (category == -1) {
            return database.query(true, "pid", columns, null, null, "pid", null, sortColumn, null);
        }

        return database.query(true, "pid", columns, "category=? ", new String[]{String.valueOf(category)}, "pid", null, sortColumn, null);
    }

    /**
     * returns a cursor on the database with the nearest pids first.
     */
    public synchronized Cursor getNearbyPids(final int category, final Location location) {

        // return nothing if location unspecified
        if (location == null)
            return null;

        final double avgLat = location.getLatitude();
        final double avgLng = location.getLongitude();

        // Squared flat-earth distance, dLat² + dLng²·cos²(lat), used only for ordering and in no
        // real unit. At latitude 60, cos² is 0.25, so one degree of longitude weighs like half a
        // degree of latitude.
        String query = "SELECT *,  " +
                " ( " + avgLat + " - gps_lat) * ( " + avgLat + " - gps_lat) + " +
                " ( " + avgLng + " - gps_lng) * ( " + avgLng + " - gps_lng) * " + Math.pow(Math.cos(Math.toRadians(avgLat)), 2) +
                " AS distance FROM pid";
        // A negative category applies no category filter.
        if (category >= 0) {
            query += " WHERE category = " + category;
        }

        query += " GROUP BY pid ORDER BY distance, title ASC";

        return database.rawQuery(query, null);
    }

    /**
     * returns a cursor on the database with the nearest event first
     *
     * @param location
     * @return
     */
    public synchronized Cursor getNearestPids(final Location location) {
        // Category 0 is passed, so only rows whose category is 0 are returned.
        return getNearbyPids(0, location);
    }

    /**
     * Gets a list of all upcoming pids with the originalIds, ordered by the given column.
     *
     * @param originalIds String of ids in SQL format
     * @param sortColumn
     * @return
     */
    public synchronized Cursor getUpcomingPidsByOriginalIds(final String originalIds, final String sortColumn) {
        // originalIds is pasted in as written and must look like "(12,15)". DATE('now') has no
        // time part, so a time_stop later on today's date still counts as upcoming.
        return database.query(true, "pid", columns, "original_id IN " + originalIds + " AND DATE('now') <= time_stop", null, "pid", null, sortColumn, null);
    }

    /**
     * Gets a list of all past pids with the originalIds, ordered by the given column.
     *
     * @param originalIds String of ids in SQL format
     * @param sortColumn
     * @return
     */
    public synchronized Cursor getPastPidsByOriginalIds(final String originalIds, final String sortColumn) {
        return database.query(true, "pid", columns, "original_id IN " + originalIds + " AND DATE('now') > time_stop", null, "pid", null, sortColumn, null);
    }

    /**
     * Gets a list of accessed pids
     *
     * @return
     */
    public synchronized Cursor getRecentlyAccessedPids() {
        final String sortColumn = "access_timestamp DESC ";

        // Cleared rows hold 0. A timestamp text compares greater than any number in SQLite, so
        // only rows that have been marked are returned.
        return database.query(true, "pid", columns, "access_timestamp> 0", null, "pid", null, sortColumn, null);
    }

    /**
     * sets the access timestamp of the pid to now
     *
     * @param pid
     */
    public synchronized void markAccessed(final String pid) {
        // Updates every row with this pid, whatever its featured value.
        database.execSQL("update pid set access_timestamp = CURRENT_TIMESTAMP where pid = ?", new String[]{pid});
    }

    /**
     * resets the access timestamp of the pid
     *
     * @param pid
     */
    public synchronized void clearAccess(final String pid) {
        database.execSQL("update pid set access_timestamp = 0 where pid = ?", new String[]{pid});
    }

    /**
     * Deletes all the pid table
     */
    public void clear() {
        database.delete("pid", null, null);
    }

    /**
     * Gets the current pid code
     * <p>
     * returns null if the selected base is not a pid
     *
     * @param ctx
     * @return
     */
    public String getCurrentPidCode(final Context ctx) {
        return getOriginalCode(StorageUtils.getPid());
    }

    /**
     * Gets the pid original code
     * <p>
     * returns null if the selected base is not a pid
     *
     * @param pid
     * @return
     */
    public String getOriginalCode(final String pid) {
        return getPidColumn(pid, "original_code");
    }

    /**
     * Gets the pid original id
     * <p>
     * returns null if the selected base is not a pid
     *
     * @param pid
     * @return
     */
    public String getOriginalId(final String pid) {
        return getPidColumn(pid, "original_id");
    }

    /**
     * Gets registrationLink for the pid
     *
     * @param pid
     * @return The registrationLink of the pid, if the pid has one, if not returns null
     */
    public String getRegistrationLink(String pid) {
        return getPidColumn(pid, "registration_link");
    }

    /**
     * Gets a column from the pid specified by the <code>pid</code>
     *
     * @param pid
     * @param column
     * @return
     */
    public String getPidColumn(final String pid, final String column) {
        String value = null;

        // Reads the first row for pid. A column outside the projection makes getColumnIndexOrThrow
        // throw; that is logged and null is returned, as it is when no row matches.
        try (Cursor cursor = database.query("pid", columns, "pid=?", new String[]{pid}, null, null, null)) {
            if (cursor.moveToFirst())
                value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        } catch (IllegalArgumentException e) {
            Logger.info("CachePidTable.getStringFromPid", e.getMessage());
        }

        return value;
    }

    /**
     * Gets the 'featured' value for the pid with given id
     *
     * @param pid
     * @return
     */
    public boolean isFeatured(final String pid) {
        boolean featured = false;

        // True when any row for the pid has featured = 1.
        try (Cursor cursor = database.query("pid", columns, "pid=? AND featured =1 ", new String[]{pid}, null, null, null)) {
            featured = (cursor.moveToFirst());
        } catch (Exception e) {
            Logger.info("CachePidTable.isFeatured", e.getMessage());
        }

        return featured;
    }

    /**
     * Gets the 'isLoginRequired' for the pid with given id
     *
     * @param pid
     * @return
     */
    public boolean isLoginRequired(final String pid) {
        boolean loginRequired = false;

        // True when any row for the pid has login_required = 1. Query errors are logged and give
        // false.
        try (Cursor cursor = database.query("pid", columns, "pid=? AND login_required =1 ", new String[]{pid}, null, null, null)) {
            loginRequired = (cursor.moveToFirst());
        } catch (Exception e) {
            Logger.info("CachePidTable.isLoginRequired", e.getMessage());
        }

        return loginRequired;
    }
}
