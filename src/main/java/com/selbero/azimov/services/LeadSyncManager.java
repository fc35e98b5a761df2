package com.selbero.azimov.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.Strings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.data.favorites.Lead;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.schedule2.HttpMethod;
import com.selbero.azimov.schedule2.LeadsSyncedEvent;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadSyncManager {

    private static final String logTag = LeadSyncManager.class.toString();

    /**
     * Reserved keys within the lead data that shouldn't be pulled in for syncing
     */
    private String[] reservedKeys = new String[] {
            "type",
            "social_id",
            "credential_sub_type",
            "source_type",
            "date_of_registration",
            "accessibility",
            "message",
            "special_reg_type",
            "printable",
            "registered"
    };

    private LeadSyncManager() {
    }

    public static LeadSyncManager create() {
        return new LeadSyncManager();
    }

    /**
     * Start a lead sync, updating from API and returning unsynced leads
     */
    public void sync() {
        // Nothing runs when offline. Download then upload run in this order on a single new
        // thread.
        if (com.selbero.azimov.util.NetworkUtils.isConnected(Controller.getContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadPendingLeads();
                    uploadUnsyncedLeads();
                }
            }).start();
        }
    }


    /**
     * Download lead data for all active, unsynchronised leads that have a badge ID
     */
    private void downloadPendingLeads() {
        // The JOIN's "key = ?" comes before the WHERE placeholders, so "badge_id" must stay first
        // in whereArgs and the pid second.
        String leadQuery = "Lead JOIN LeadDataExtension ON Lead._id = serial_ref AND key = ?";
        String [] leadColumns = {
                "LeadDataExtension.value",
        };
        // The explicit IS NULL check is needed because in SQL "NULL != 1" is not true, so rows
        // with no synchronised value would otherwise be skipped.
        String leadColumnsWhere = "Lead.pid = ? AND Lead.active = 1 AND (" +
                "Lead.synchronised != 1 OR Lead.synchronised is NULL)";
        String [] whereArgs = {
                "badge_id",
                StorageUtils.getPid()
        };

        Cursor badgeCursor = getDatabase().query(leadQuery, leadColumns, leadColumnsWhere, whereArgs, null, null, null);
        while (badgeCursor.moveToNext()) {
            final String badgeId = badgeCursor.getString(0);

            // Passing false for updateExisting lets the background sync call Lead.upsert
            // differently from a direct fetch; each lead with a badge ID gets its own request.
            fetchLead(badgeId, null, false);
        }
        CursorUtils.close(badgeCursor);
    }

    /**
     * Call this directly with a valid badge id to download and merge a Lead record of the given id.
     * @param badgeId the badge id of the lead to fetch
     */
    public void fetchLead(final String badgeId, FinishListener listener) {
        fetchLead(badgeId, listener, true);
    }

    /**
     * Call this directly with a valid badge id to download and merge a Lead record of the given id.
     * @param badgeId the badge id of the lead to fetch
     */
    public void fetchLead(final String badgeId, final FinishListener listener, final boolean updateExisting) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("badge_id", badgeId);

        ApiClient.request(ApiEndpoint.lead_data)
                .useGet()
                .setParams(params)
                .setDeprecatedObjectCallback(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject response) {
                        if (success) {
                            try {
                                HashMap<String, String> leadDataMap = jsonToMap(response);

                                // Overwrite existing lead data with newly downloaded data
                                long leadId = Lead.findByBadgeId(badgeId);
                                // Only leads already stored locally are updated. A badge ID with
                                // no local lead is downloaded but nothing is written.
                                if (leadId > 0) {
                                    // Merging must run before upsert. It moves differing local
                                    // fields into the notes and removes them from the map so the
                                    // upsert leaves them unchanged.
                                    mergeLeadData(leadDataMap, leadId);
                                    leadDataMap.put("synchronised", "1");

                                    Lead.upsert(leadId, leadDataMap, 1, updateExisting);
                                }

                            } catch (JSONException e) {
                                Logger.error(logTag, "JSON error", e);
                            }
                        }
                        // The listener and the HttpMethod event fire on failure too, and also
                        // after a JSON error, with the request's success flag.
                        if (listener != null) {
                            listener.onFinish(success);
                        }
                        com.selbero.azimov.model2.logging.Logger.post(new HttpMethod(success));
                    }
                })
                .execute();
    }

    /**
     * Convert JSON Object into a Map<String, String>
     */
    private HashMap<String, String> jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, String> leadMap = new HashMap<>();

        // Responses may wrap the fields in a "data" object. When it is present, only its fields
        // are read and top-level keys are ignored.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            json = data;
        }

        Iterator<?> keys = json.keys();

        while( keys.hasNext() ){
            String key = (String)keys.next();
            String value = json.getString(key);
            // Empty values are dropped, so an empty remote field is treated the same as an absent
            // one during the merge.
            if (!TextUtils.isEmpty(value)) {
                leadMap.put(key, value);
            }
        }

        return leadMap;
    }

    /**
     * Takes the data from a follow-up download and marks it up with the differences between the
     * downloaded data and the existing app data, to be written directly into the notes.
     */
    private void mergeLeadData(HashMap<String, String> lead, long leadId) {
        String currentNotes = "";
        String toAppend = "";

        // Get a cursor of existing lead data
        Lead leadObj = new Lead(leadId);
        Cursor cursor = leadObj.queryCursor(Controller.getContext());

        while (cursor.moveToNext()) {
            int keyIndex = cursor.getColumnIndex("key");
            int valueIndex = cursor.getColumnIndex("value");

            String key = cursor.getString(keyIndex);
            String nativeValue = cursor.getString(valueIndex);
            String syncValue = lead.get(key);

            // Fields missing from the download also pass this check. They add nothing, because the
            // containsKey test below fails for them.
            if ((key.equals("notes") && !TextUtils.isEmpty(nativeValue))
                    || shouldUpdateField(nativeValue, syncValue, key)) {

                if (key.equals("notes")) {

                    // Stash current notes and save them for later so they don't get flagged as
                    // a mismatch by the code below that finds all differing values.
                    currentNotes = nativeValue;

                } else {

                    if (lead.containsKey(key)) {

                        // There is an existing value. Build up an aggregate of any fields which do not
                        // match that are found on the followed up lead, so that they can be appeneded
                        // to the notes.

                        toAppend += Strings.leadGenAdditional() + " " + key + " : " + lead.get(key) + "\n";
                        lead.remove(key);
                    }
                }
            }
        }
        cursor.close();

        // Finally, append all the differently valued data to the note pot
        lead.put("notes", currentNotes + toAppend);
    }

    /**
     * Determine if a data field should be updated from a remote value or not
     */
    private boolean shouldUpdateField(String nativeValue, String syncValue, String key) {

        // Only update where data is present
        if (TextUtils.isEmpty(nativeValue)) {
            return false;
        }

        // Don't update hidden fields
        if (key.startsWith("_")) {
            return false;
        }

        // Don't update regline photo path
        if (key.equals("regline_photo")) {
            return false;
        }

        // Don't update existing ID
        if (key.equals("id")) {
            return false;
        }

        // Only update record if the value has changed
        if (!nativeValue.equals(syncValue)) {
            return true;
        }

        return false;
    }

    /**
     * Takes all unsynchronised leads and uploads them to the API. Callback expects to receive
     * all leads as saved in the API having saved successfully or not.
     */
    private void uploadUnsyncedLeads() {

        // Fetch all unsynced leads + dataExtensions for upload
        JSONArray leadsArray = new JSONArray();
        // Only the UUIDs collected here are marked synchronised on success. Leads saved while the
        // request is in flight stay unsynced.
        final List<String> unsyncedUuids = new ArrayList<>();
        addUnsyncedLeadsToJson(leadsArray, unsyncedUuids);

        JSONObject leads = new JSONObject();
        try {
            leads.put("leads", leadsArray);
        } catch (JSONException e) {
            Logger.debug(logTag,  "startLeadSync: " + e.getMessage());
        }

        ApiRequest.JsonObjectCallback callback = new ApiRequest.JsonObjectCallback() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject response) {

                if (success) {
                    try {
                        // Mark all synchronised
                        markSynchronised(unsyncedUuids);

                        // Add or update all external leads
                        JSONArray allLeads = response.getJSONArray("leads");
                        for (int i = 0; i < allLeads.length(); i++) {
                            addOrUpdateLead(allLeads.getJSONObject(i));
                        }

                        // Store the lead sync time in the preferences
                        Preferences.getInstance().putLong("pref_sync_time", System.currentTimeMillis());

                    } catch (JSONException e) {
                        Logger.debug(logTag,  "startLeadSync: " + e.getMessage());
                    }

                    com.selbero.azimov.model2.logging.Logger.post(new LeadsSyncedEvent());
                }

            }
        };

        // The request is sent even with an empty leads array, so the returned leads are still
        // applied.
        ApiClient.request(ApiEndpoint.lead_sync)
                .setJsonBody(leads)
                .setVersionKey("PREF_LEAD_SYNC_VERSION")
                .setDeprecatedObjectCallback(callback)
                .execute();
    }

    /**
     * Add all unsynchronised leads to JSON array
     * @param leadsArray the array to add the lead objects to
     * @param unsynced receives the UUIDs of the added leads
     */
    private void addUnsyncedLeadsToJson(JSONArray leadsArray, List<String> unsynced) {
        Cursor c = queryUnsyncedLeads();
        int uuidCol = 0;
        int lastNameCol = 0;
        int firstNameCol = 0;
        int activeCol = 0;
        int timestampCol = 0;
        int leadIdCol = 0;

        while (c.moveToNext()) {
            JSONObject leadJson = new JSONObject();

            uuidCol = c.getColumnIndex("uuid");
            lastNameCol = c.getColumnIndex("last_name");
            firstNameCol = c.getColumnIndex("first_name");
            activeCol = c.getColumnIndex("active");
            timestampCol = c.getColumnIndex("timestamp");
            leadIdCol = c.getColumnIndex("_id");

            // Fetch data fields into JSON data object
            try {
                JSONObject dataFields = new JSONObject();
                addDataExtensions(dataFields, c.getString(leadIdCol));
                String uuid = c.getString(uuidCol);
                // The UUID is recorded before the JSON is built, so it is in the list even if a
                // later put throws.
                unsynced.add(c.getString(uuidCol));

                leadJson.put("uuid", uuid);
                // The stored datetime string is sent as ISO 8601 under "date". toLeadColumn maps
                // it back to "timestamp" on download.
                leadJson.put("date", DateUtil.DateWrapper.fromDatetimeString(c.getString(timestampCol)).getIso8601String());
                leadJson.put("active", c.getString(activeCol));
                // The name columns from the Lead row replace any data extensions with the same
                // keys.
                dataFields.put("first_name",c.getString(firstNameCol));
                dataFields.put("last_name", c.getString(lastNameCol));

                leadJson.put("data", dataFields);

                leadsArray.put(leadJson);

            } catch (JSONException e) {
                Logger.debug(logTag,  "addUnsyncedLeadsToJson: " + e.getMessage());
            }
        }
        c.close();
    }

    /**
     * Add all data extensions for a given lead database ID
     * @param leadJson reference to the data JSONObject to insert into
     * @param id the internal DB ID for the lead the fetch data extensions for
     */
    private void addDataExtensions(JSONObject leadJson, String id) {
        Cursor c = queryDataExtensions(id);
        int keyCol = 0;
        int valueCol = 0;

        while (c.moveToNext()) {
            keyCol = c.getColumnIndex("key");
            valueCol = c.getColumnIndex("value");
            String key = c.getString(keyCol);
            // Reserved keys are kept locally but never uploaded. For repeated keys, the later row
            // replaces the earlier one in the JSON.
            if (isReservedKey(key)) {
                continue;
            }

            String value = c.getString(valueCol);

            try {
                leadJson.put(key, value);
            } catch (JSONException e) {
                Logger.debug(logTag,  "addDataExtensions: " + e.getMessage());
            }
        }
        c.close();
    }

    /**
     * Check if a key is in the de-syncable set
     */
    private boolean isReservedKey(String key) {
        for (String s : reservedKeys) {
            if (s.equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mark leads as synchronised for each of the UUIDs in the given list
     */
    private void markSynchronised(List<String> unsynced) {
        if (unsynced.isEmpty()) {
            return;
        }

        // Example: three UUIDs produce "uuid IN ( ?,?,? ) AND pid = ?", which takes four
        // arguments.
        String sql = "UPDATE Lead"
                + " SET "
                + "synchronised = 1"+
                " WHERE "
                + "uuid IN "
                + "( " + AppUtil.makePlaceholders(unsynced.size()) + " )"
                + " AND "
                + "pid"
                + " = ?";

        // The pid is appended after the UUIDs because the pid placeholder comes last in the
        // statement. This adds an element to the caller's list.
        unsynced.add(StorageUtils.getPid());

        getDatabase().execSQL(sql, unsynced.toArray(new String[0]));
    }

    /**
     * Add or update a lead by a remote UUID
     */
    private void addOrUpdateLead(JSONObject leadObj) {

        Iterator<String> keys = leadObj.keys();

        Map<String, String> data = new HashMap<>();

        // Add all direct data properties of the lead object
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                if (!key.equals("data")) {
                    data.put(toLeadColumn(key), leadObj.getString(key));
                }
            } catch (JSONException e) {
                Logger.debug(logTag,  "addOrUpdateLead: " + e.getMessage());
            }
        }

        // Add all the values under the "data" property
        try {
            // Values under "data" are written after the top-level ones, so they win on name
            // clashes. A missing "data" object is only logged.
            JSONObject dataObj = leadObj.getJSONObject("data");
            keys = dataObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    data.put(toLeadColumn(key), dataObj.getString(key));
                } catch (JSONException e) {
                    Logger.debug(logTag,  "addOrUpdateLead: " + e.getMessage());
                }
            }
        } catch (JSONException e) {
            Logger.debug(logTag,  "addOrUpdateLead: " + e.getMessage());
        }

        // Set as synchronised
        data.put("synchronised", "1");

        // Add or update the lead
        Lead.save(-1L, data, 1);
    }

    /**
     * Convert a key to a field name. Used to convert misaligned remote field
     * names with local name
     */
    private String toLeadColumn(String key) {
        // Only "date" is renamed; every other key is used unchanged as a column name.
        switch (key) {
            case "date":
                return "timestamp";
        }

        return key;
    }

    /**
     * Returns a cursor of lead data extensions for the given lead ID
     */
    public Cursor queryDataExtensions(String serialRef) {
        String query = "SELECT "
                + "value"
                + ","
                + "key"
                + " FROM "
                + "LeadDataExtension"
                + " WHERE "
                + "pid"
                + " = ?"
                + " AND "
                + "serial_ref"
                + " = ?";

        return getDatabase().rawQuery(query, new String[] { StorageUtils.getPid(), serialRef });
    }


    /**
     * Build a query to return a cursor of unsynchronised leads
     */
    private Cursor queryUnsyncedLeads() {
        // Only rows with synchronised exactly 0 and temp exactly 0 match. A NULL in either column
        // does not match.
        String query = "SELECT " + TextUtils.join(",", Lead.columns) + " FROM Lead" +
                " WHERE pid = ?" + " AND " +
                "synchronised = 0 AND temp = 0";

        return getDatabase().rawQuery(query, new String[] { StorageUtils.getPid() });
    }

    /**
     * Return the number of unsynchronised leads on file
     */
    public int countUnsyncedLeads() {
        Cursor leads = queryUnsyncedLeads();
        // This uses the same filter as the upload, so the count equals the number of leads the
        // next sync would send.
        int count = leads.getCount();
        leads.close();
        return count;
    }

    private SQLiteDatabase getDatabase() {
        return UserDatabase.getInstance().getWritableDatabase();
    }

    /**
     * Return last sync date or NULL
     */
    public Date getLastSyncTime() {
        long time = Preferences.getInstance().getLong("pref_sync_time", -1L);

        // The -1 default and any non-positive value mean no sync has been stored, so null is
        // returned.
        if (time > 0) {
            return new Date(time);
        }

        return null;
    }


}
