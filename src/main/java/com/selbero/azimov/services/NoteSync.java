package com.selbero.azimov.services;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model2.favorites.NotesStore;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

/**
 * Two-way note sync. Every stored note is uploaded, grouped by category. Notes in the response are
 * saved locally, and the uploaded notes are then marked as synced.
 */
public class NoteSync {

    /**
     * Checks if the notes API endpoint is configured for the current app
     * @return True if the API is enabled
     */
    public boolean isSyncEnabled() {
        return ApiEndpoint.note_sync.isEnabled();
    }

    /**
     * Run the sync.
     */
    public void sync() {
        if(!isSyncEnabled()) {
            return;
        }

        // The cursor read and request setup run on the second serial executor. The response is
        // handed to SaveNotesTask on the default executor.
        TaskExecutor.getSecondSerial().execute(new Runnable() {
            @Override
            public void run() {
                final List<Integer> noteIds = new ArrayList<>();
                // buildPayload fills noteIds. The same list instance is then handed to the save
                // callback, so the ids marked as synced are the ones uploaded.
                JSONObject payload = buildPayload(noteIds);
                ApiRequest request = createRequest(payload);
                ApiRequest.RequestJsonObjectCallback callback = createSaveCallback(noteIds);

                // Set up and execute the request
                request.setVersionKey("PREF_NOTES_SYNC_VERSION")
                        .setObjectCallback(callback)
                        .execute();
            }
        });
    }

    /**
     * Read out all notes from the database and put them into the payload,
     * grouped by the list key of their category.
     * @param noteIds A list to read out all note ids into
     * @return The payload
     */
    protected JSONObject buildPayload(List<Integer> noteIds) {
        // The payload shape is {"schedule_list": [{object_id, note, timestamp, active}], ...},
        // with one array per category key present.
        JSONObject objects = new JSONObject();

        Cursor notesCursor = NotesStore.getNotesCursor();

        // Because it's a cursor, we need to clean up after ourselves
        try {
            // The column indexes 0–5 must match the order of NotesStore.getNotesCursor.
            while (notesCursor.moveToNext()) {
                // Read the fields from the current cursor row
                int sqlId = notesCursor.getInt(0);
                String category = notesCursor.getString(1);
                int objectId = notesCursor.getInt(2);
                String note = notesCursor.getString(3);
                String updatedAt = notesCursor.getString(4);
                int active = notesCursor.getInt(5);

                // Remember the id so the note can be marked as synced later
                noteIds.add(sqlId);

                // We are grouping by category, so we need to store rows in the correct key
                String apiKey = toApiKey(category);
                if(!objects.has(apiKey)) {
                    objects.put(apiKey, new JSONArray());
                }

                JSONArray categoryArray = objects.getJSONArray(apiKey);

                // Construct the notes body
                JSONObject object = new JSONObject();
                object.put("object_id", objectId);
                object.put("note", note);
                // The stored datetime is re-sent in ISO 8601 form.
                object.put("timestamp", DateUtil.formatIso8601(DateUtil.parseDatetime(updatedAt)));
                object.put("active", active);

                categoryArray.put(object);
            }
        }
        catch (JSONException ex) {
            Logger.debug("NoteSyncApi", "createJsonPayload: " + ex.getMessage());
        }
        finally {
            CursorUtils.close(notesCursor);
        }

        return objects;
    }

    /**
     * Converts a stored category name to the list key that the backend uses
     */
    private String toApiKey(String category) {
        // These pairs must mirror the reverse switch in SaveNotesTask.saveNotes, or saved notes
        // land in a different category.
        switch (category) {
            case "event" :
                return "schedule_list";
            case "event_type" :
                return "index_list";
            case "venue" :
                return "venue_list";
            case "attendee" :
                return "attendee_list";
        }
        return null;
    }

    /**
     * Configured the basic details of the API request. The content of the request is descriped
     * by the payload.
     *
     * @param payload The notes payload
     * @return The request config
     */
    protected ApiRequest createRequest(JSONObject payload) {
        // Set up the HTTP request
        final ApiClient request = ApiClient.request(ApiEndpoint.note_sync);

        // If payload is empty, then this is a retrieve request
        // Else, it's an update request
        if (payload.length() == 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("notes", new JSONObject());
            request.setParams(params).useGet();
        }
        else {
            JSONObject body = new JSONObject();
            try {
                body.put("notes", payload);
            } catch (JSONException ex) {
                Logger.debug("NoteSyncApi", "createApiRequest: " + ex.getMessage());
            }

            request.setJsonBody(body);
        }
        
        return request;
    }

    /**
     * The callback to pass into the request that will be invoked after the request has been executed
     * @param noteIds The ids of notes that have been sent up. This list will be passed to SaveNotesTask
     * @return The callback
     */
    protected ApiRequest.RequestJsonObjectCallback createSaveCallback(final List<Integer> noteIds) {
        return new ApiRequest.RequestJsonObjectCallback() {
            @Override
            public void onJsonObjectReady(boolean success, ApiRequest request, JSONObject response) {
                // The success flag travels as the task parameter and is read back as isSuccess[0].
                new SaveNotesTask(response, noteIds).executeOnExecutor(TaskExecutor.getDefault().getExecutorService(), success);
            }
        };
    }

    /**
     * Task that saves the notes of the sync response into the database and marks the sent notes as synced.
     */
    protected static class SaveNotesTask extends AsyncTask<Boolean, Void, SaveResult> {
        private final JSONObject payload;
        private final List<Integer> noteIds;

        /**
         * Initialises the database task class.
         *
         * @param payload The sync response that we will iterate through in the background thread
         * @param noteIds The ids of notes that have been sent up to the server
         */
        protected SaveNotesTask(JSONObject payload, List<Integer> noteIds) {
            this.payload = payload;
            this.noteIds = noteIds;
        }

        protected SaveResult saveNotes(Boolean... isSuccess) {
            boolean success = isSuccess[0];
            SaveResult result = new SaveResult();

            // On failure or a null response, nothing is saved, no note is marked as synced, and
            // succeeded is false.
            if (success && null != payload) {
                // Notes are grouped into key -> [array of notes]
                JSONObject notes = payload.optJSONObject("notes");

                // If there are any notes inside of the json object
                if (null != notes) {
                    // Iterate keys so we can access the category the list of notes pertains to
                    Iterator<String> keys = notes.keys();

                    SQLiteDatabase database = NotesStore.getDatabase();

                    while ( keys.hasNext() ) {
                        // Key (category)
                        String k = (String) keys.next();

                        // Notes of this category
                        JSONArray categoryNotes = notes.optJSONArray(k);

                        // Sanity check, then loop array to handle individual notes
                        if (categoryNotes != null && categoryNotes.length() > 0) {
                            // One transaction per category
                            database.beginTransaction();

                            try {
                                for (int j = 0; j < categoryNotes.length(); j++) {
                                    try {
                                        JSONObject object = categoryNotes.getJSONObject(j);

                                        int objectId = object.getInt("object_id");
                                        String note = object.getString("note");
                                        String timestamp = object.getString("timestamp");
                                        int active = object.getInt("active");

                                        String category;

                                        // This is the reverse of toApiKey. Unknown keys are
                                        // skipped and do not set changed.
                                        switch (k) {
                                            case "schedule_list":
                                                category = "event";
                                                break;
                                            case "index_list":
                                                category = "event_type";
                                                break;
                                            case "venue_list":
                                                category = "venue";
                                                break;
                                            case "attendee_list":
                                                category = "attendee";
                                                break;
                                            default:
                                                category = null;
                                                break;
                                        }

                                        if (category != null) {
                                            NotesStore.saveNote(category, objectId, note, active, timestamp);
                                            result.changed = true;
                                        }
                                    }
                                    catch (JSONException ex) {
                                        Logger.debug("NoteSyncApi", "Error when reading the notes sync response: " + ex.getMessage());
                                    }
                                }

                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }
                }

                // Mark the sent notes as synced
                if (!noteIds.isEmpty()) {
                    NotesStore.markSynced(noteIds);
                }
            }

            // Set success
            result.succeeded = success;
            return result;
        }
        @Override
        protected SaveResult doInBackground(Boolean... params) {
            return saveNotes(params);
        }

        /**
         * This runs on the main thread via onPostExecute. The event is posted only if at least one
         * note was saved.
         */
        protected void onSaveFinished(SaveResult saveResult) {
            // If there has been a change of any sort, notify our listeners
            if (saveResult.changed) {
                com.selbero.azimov.model2.logging.Logger.post(new NotesStore.NotesChangedEvent());
            }
        }

        @Override
        protected void onPostExecute(SaveResult saveResult) {
            onSaveFinished(saveResult);
        }
    }

    /**
     * Class for returning both changed & success state from database write.
     */
    protected static class SaveResult
    {
        Boolean succeeded;
        boolean changed;
    }
}
