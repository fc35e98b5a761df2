/*
 * Uploads the favourites of the pid from StorageUtils.getPid() that still have synchronised = 0 in
 * the four favourites tables, and stores the favourites the server sends back. sync sets the
 * syncing flag and moves to the second serial executor. There buildPayload reads the pending rows
 * into lists keyed by the server's list names, and createRequest sends them. finish then applies
 * the response in one transaction, marks the uploaded rows synchronised and clears the flag.
 * sentTimestamps is shared between buildPayload and markSynchronised, so a row edited after it was
 * read stays unsynchronised.
 */
package com.selbero.azimov.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.favorites.DbModel;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-way favourite sync, like the note sync. The favourites of the event not yet synchronised are
 * uploaded, grouped by type; the favourites in the response are stored as synchronised, and the
 * uploaded ones are then marked synchronised.
 */
public class FavoriteSync {

    private static final String TAG = "FavoriteSync";

    private static final String VERSION_KEY = "PREF_FAVORITES_SYNC_VERSION";

    /**
     * One last-sync time is shared by all four types; finish writes it, and getLastSyncDate
     * returns the same value for every table.
     */
    private static final String TIMESTAMP_KEY = "PREF_FAVORITES_SYNC_LAST_TIMESTAMP";

    /**
     * The favourites table of each schedule table, and the list key the server uses for it.
     */
    private static final String[][] TYPES = {
            {"event", "EventFavorites", "schedule_list"},
            {"event_type", "IndexFavorites", "index_list"},
            {"venue", "VenueFavorites", "venue_list"},
            {"attendee", "AttendeeFavorites", "attendee_list"},
    };

    private static final FavoriteSync instance = new FavoriteSync();

    /**
     * The timestamp of each uploaded favourite when it was read, by favourites table and row id.
     */
    private final Map<String, String> sentTimestamps = new HashMap<>();

    /**
     * True while a sync is running.
     */
    public volatile boolean syncing;

    public static FavoriteSync getInstance() {
        return instance;
    }

    /**
     * Posted when a sync has finished.
     */
    public static class SyncFinishedEvent {
        private final boolean successful;

        public SyncFinishedEvent(boolean successful) {
            this.successful = successful;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }

    /**
     * @return true when the user holds a sync token for the event
     */
    public boolean hasAccount() {
        // The token is looked up under StorageUtils.getCurrentPid(), while the rows are read under
        // StorageUtils.getPid().
        return !TextUtils.isEmpty(SyncUserPrefs.getSyncToken(StorageUtils.getCurrentPid()));
    }

    /**
     * @return true when the favourite sync is on for the app and the user holds a sync token
     */
    public boolean canSync() {
        return ApiEndpoint.favorite_sync.isEnabled() && hasAccount();
    }

    /**
     * @param table a schedule table (event, event_type, venue or attendee)
     * @return when the favourites of that table were last synced, or null when never
     */
    public Date getLastSyncDate(String table) {
        // The table name is only checked against the four known schedule tables, ignoring case; it
        // does not pick a separate date.
        if (tableFor(table) == null) {
            return null;
        }
        String timestamp = Preferences.getInstance().getString(TIMESTAMP_KEY, null);
        // An unset or empty preference gives null without trying to parse it.
        return TextUtils.isEmpty(timestamp) ? null : DateUtil.parseDatetime(timestamp);
    }

    /**
     * Runs the sync, unless one is running or it can't run; then the callback gets false.
     *
     * @param callback told the outcome, may be null
     */
    public void sync(final FinishListener callback) {
        // A busy or unavailable sync still calls back with false, so the caller gets an answer in
        // this branch too.
        if (syncing || !canSync()) {
            if (callback != null) {
                callback.onFinish(false);
            }
            return;
        }
        // The flag stays set until finish, which runs from the request's callback, clears it.
        syncing = true;

        // Reading the pending rows and building the request run on the second serial executor, off
        // the caller's thread.
        TaskExecutor.getSecondSerial().execute(new Runnable() {
            @Override
            public void run() {
                // The callback captures sentIds, so finish marks exactly the rows uploaded in this
                // run.
                final Map<String, List<Integer>> sentIds = new HashMap<>();
                JSONObject payload = buildPayload(sentIds);
                // The response is handled on the default executor, not on the thread that delivers
                // the callback.
                createRequest(payload)
                        .setVersionKey(VERSION_KEY)
                        .setObjectCallback((success, request, response) ->
                                TaskExecutor.getDefault().execute(() -> finish(success, response, sentIds, callback)))
                        .execute();
            }
        });
    }

    /**
     * @param sentIds filled with the row ids of the uploaded favourites, by favourites table
     */
    private JSONObject buildPayload(Map<String, List<Integer>> sentIds) {
        JSONObject payload = new JSONObject();
        // The map is cleared for each run, so markSynchronised only compares against timestamps
        // read for this payload; the syncing flag keeps two runs from sharing it at once.
        sentTimestamps.clear();
        SQLiteDatabase db = DbModel.getWritableDatabase();
        for (String[] type : TYPES) {
            // Columns 0 to 3 are _id, serial, timestamp and active, and only rows of the current
            // pid that are not yet synchronised are read.
            Cursor c = db.query(type[1], new String[]{"_id", "serial", "timestamp", "active"},
                    "pid = ? AND synchronised = 0", new String[]{StorageUtils.getPid()},
                    null, null, null);
            try {
                List<Integer> ids = new ArrayList<>();
                JSONArray list = new JSONArray();
                while (c.moveToNext()) {
                    ids.add(c.getInt(0));
                    // The key joins the table and the row id, e.g. "EventFavorites:12", and keeps
                    // the stored timestamp text exactly as read, for the comparison in
                    // markSynchronised.
                    sentTimestamps.put(type[1] + ":" + c.getInt(0), c.getString(2));
                    JSONObject object = new JSONObject();
                    object.put("object_id", c.getLong(1));
                    // The stored local datetime is sent to the server as ISO 8601.
                    object.put("timestamp", DateUtil.formatIso8601(DateUtil.parseDatetime(c.getString(2))));
                    object.put("active", c.getInt(3));
                    list.put(object);
                }
                // A table with no pending rows adds neither a list nor ids, so if no table has
                // any, the payload stays empty.
                if (list.length() > 0) {
                    payload.put(type[2], list);
                    sentIds.put(type[1], ids);
                }
            } catch (JSONException e) {
                Logger.debug(TAG, "buildPayload: " + e.getMessage());
            } finally {
                CursorUtils.close(c);
            }
        }
        return payload;
    }

    /**
     * An empty payload asks for the server's favourites only.
     */
    private ApiRequest createRequest(JSONObject payload) {
        ApiClient request = ApiClient.request(ApiEndpoint.favorite_sync);
        // With nothing pending, a GET carrying an empty favorites object is sent, so the server's
        // favourites are still fetched.
        if (payload.length() == 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("favorites", new JSONObject());
            request.setParams(params).useGet();
        } else {
            JSONObject body = new JSONObject();
            try {
                body.put("favorites", payload);
            } catch (JSONException e) {
                Logger.debug(TAG, "createRequest: " + e.getMessage());
            }
            // Otherwise the body is {"favorites": {"schedule_list": [...], ...}}, with only the
            // non-empty lists.
            request.setJsonBody(body);
        }
        return request;
    }

    private void finish(boolean success, JSONObject response, Map<String, List<Integer>> sentIds,
                        FinishListener callback) {
        // A failed request or a null body changes no rows and keeps the previous last-sync time.
        if (success && response != null) {
            SQLiteDatabase db = DbModel.getWritableDatabase();
            // Saving the server's rows and marking the uploaded ones share one transaction, so
            // endTransaction without success rolls both back.
            db.beginTransaction();
            try {
                JSONObject favorites = response.optJSONObject("favorites");
                if (favorites != null) {
                    saveFavorites(db, favorites);
                }
                // Marking comes after saving. A row the server just overwrote has a new timestamp,
                // so markSynchronised no longer matches it, but saveFavorites has already set it
                // synchronised.
                markSynchronised(db, sentIds);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The stored time is the device's time when finish runs, and it is written only after
            // a successful response.
            Preferences.getInstance().putString(TIMESTAMP_KEY, DateUtil.formatDatetime(new Date()));
        }

        // The flag is cleared before anyone is notified, so a listener can start the next sync at
        // once.
        syncing = false;
        // Subscribers to SyncFinishedEvent learn the outcome even when no callback was passed.
        com.selbero.azimov.model2.logging.Logger.post(new SyncFinishedEvent(success));
        if (callback != null) {
            callback.onFinish(success);
        }
    }

    private void saveFavorites(SQLiteDatabase db, JSONObject favorites) {
        String pid = StorageUtils.getPid();
        Iterator<String> keys = favorites.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are mapped back to tables through TYPES; unknown keys and values that are not
            // arrays are skipped.
            String table = tableForKey(key);
            JSONArray list = favorites.optJSONArray(key);
            if (table == null || list == null) {
                continue;
            }
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject object = list.getJSONObject(i);
                    String serial = String.valueOf(object.getLong("object_id"));
                    ContentValues values = new ContentValues();
                    values.put("active", object.getInt("active"));
                    // The server's ISO 8601 time is stored in the local datetime format, the same
                    // form as the local rows, so the comparison below compares like with like.
                    values.put("timestamp", DateUtil.formatDatetime(DateUtil.parseIso8601(object.getString("timestamp"))));
                    values.put("synchronised", 1);
                    // A local row is overwritten only if it is already synchronised or its
                    // timestamp text is not later than the server's. For example, an unsynced
                    // local edit at 10:05 against a server copy at 10:00 is kept for the next
                    // upload.
                    int updated = db.update(table, values, "serial = ? AND pid = ? AND (synchronised = 1 OR timestamp <= ?)",
                            new String[]{serial, pid, values.getAsString("timestamp")});
                    // Zero updated rows means either no row exists or a newer local edit was
                    // protected; exists separates the two, so a protected row gets no duplicate.
                    if (updated == 0 && !exists(db, table, serial, pid)) {
                        values.put("serial", serial);
                        values.put("pid", pid);
                        db.insert(table, null, values);
                    }
                } catch (JSONException e) {
                    Logger.debug(TAG, "saveFavorites: " + e.getMessage());
                }
            }
        }
    }

    private void markSynchronised(SQLiteDatabase db, Map<String, List<Integer>> sentIds) {
        for (Map.Entry<String, List<Integer>> entry : sentIds.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("synchronised", 1);
            for (Integer id : entry.getValue()) {
                // The timestamp condition leaves a row pending if it was edited after buildPayload
                // read it, so that edit is uploaded on the next sync.
                db.update(entry.getKey(), values, "_id = ? AND timestamp = ?",
                        new String[]{String.valueOf(id), String.valueOf(sentTimestamps.get(entry.getKey() + ":" + id))});
            }
        }
    }

    private static boolean exists(SQLiteDatabase db, String table, String serial, String pid) {
        Cursor c = db.query(table, new String[]{"_id"}, "serial = ? AND pid = ?", new String[]{serial, pid},
                null, null, null);
        try {
            // Any row with this serial and pid counts, whatever its synchronised value.
            return c.moveToFirst();
        } finally {
            CursorUtils.close(c);
        }
    }

    /**
     * The schedule table is matched ignoring case, e.g. "Venue" gives "VenueFavorites".
     */
    private static String tableFor(String scheduleTable) {
        for (String[] type : TYPES) {
            if (type[0].equalsIgnoreCase(scheduleTable)) {
                return type[1];
            }
        }
        return null;
    }

    /**
     * The server's list key must match exactly, e.g. "index_list" gives "IndexFavorites".
     */
    private static String tableForKey(String key) {
        for (String[] type : TYPES) {
            if (type[2].equals(key)) {
                return type[1];
            }
        }
        return null;
    }
}
