package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.data.favorites.LiveStreamMessages;
import com.selbero.azimov.data.favorites.PollDao;
import com.selbero.azimov.events.live.CountsChangedEvent;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.PairCallback;
import com.selbero.azimov.model.CountType;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.StreamConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API-calls related to the session live
 */
public class SessionLiveApi {
    /**
     * An event which denotes that the messages of a stream have been synced from the server
     */
    public static class MessagesSyncedEvent {
        /**
         * The serial of the stream that has been synced
         */
        public String serial;

        /**
         * Initialization constructor
         *
         * @param serial The serial of the stream that has been synced
         */
        public MessagesSyncedEvent(final String serial) {
            this.serial = serial;
        }
    }

    /**
     * An event which denotes that a session has been joined
     */
    public static class JoinedEvent {
        /**
         * The serial key of the object that has been joined
         */
        public String serial;

        /**
         * Initialization constructor
         *
         * @param serial The serial key of the object that has been joined
         */
        public JoinedEvent(final String serial) {
            this.serial = serial;
        }
    }

    /**
     * An event which denotes that a session has been left
     */
    public static class LeftEvent {
        /**
         * The serial key of the object that has been left
         */
        public String serial;

        /**
         * Initialization constructor
         *
         * @param serial The serial key of the object that has been left
         */
        public LeftEvent(final String serial) {
            this.serial = serial;
        }
    }

    /**
     * An event which denotes that a stream sync has finished
     */
    public static class StreamSyncedEvent {
        /**
         * The serial for the stream
         */
        public String serial;

        /**
         * Initialization constructor
         *
         * @param serial The serial for the stream that has been synced
         */
        public StreamSyncedEvent(final String serial) {
            this.serial = serial;
        }
    }

    /**
     * An event which denotes that the polls of a session have been synced from
     * the server
     */
    public static class PollsSyncedEvent {
        /**
         * The serial of the session whose polls have been synced
         */
        public String serial;

        /**
         * Initialization constructor
         *
         * @param serial The serial of the object to which the polls have been synced
         */
        public PollsSyncedEvent(final String serial) {
            this.serial = serial;
        }
    }

    /**
     * The last session id
     */
    private static long lastSessionId = -1;
    // The number of users using this session
    private int userCount = 0;
    // The number of polls in this session
    private int pollCount = 0;
    // The number of messages in this session
    private int messageCount = 0;

    // The last check time for counts
    private long lastCheckTime = 0;

    // Singleton instance
    protected static SessionLiveApi instance = null;

    /**
     * Protected constructor, singleton
     */
    protected SessionLiveApi() {
    }

    /**
     * Lazy loaded getter for the singleton
     *
     * @return The singleton instance
     */
    public static SessionLiveApi getInstance() {
        if (instance == null) {
            // The instance is created on the first call and reused afterwards. Note that
            // lastSessionId is static while the counts belong to the instance.
            instance = new SessionLiveApi();
        }

        return instance;
    }

    /**
     * Check if attendee stream enabled
     *
     * @param ctx The context to base the check upon
     * @return TRUE if the attendee stream is enabled, false otherwise
     */
    public static boolean isAttendeeStreamEnabled(final Context ctx) {
        return RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.attendee_stream);
    }

    /**
     * Check if the user has recently joined
     *
     * @param parentCon The object to which the conversation belongs
     * @return TRUE if the user has recently joined
     */
    public boolean hasRecentlyJoined(final DataObject parentCon) {
        // Get prefs
        String[] serialPairs =
                Preferences.getInstance()
                           .getString("pref_session_live_joined_serial_time", "")
                           .split(":::");

        // Ensure we have a serial and a time
        if (serialPairs.length != 2) {
            // No
            return false;
        }

        // Test serial
        if (serialPairs[0].equals("" + parentCon.getSerial())) {
            // Get time
            final long lastCheck =
                    Long.parseLong(serialPairs[1]);
            // The timeout is in seconds and is multiplied by 1000L so the product is computed as a
            // long. With a 300 second timeout and now = 1,000,000 ms, the cutoff is 700,000 ms, so
            // any join stored at or after that time still counts as recent.
            final long cutoff =
                    System.currentTimeMillis() - AppConfig.getJoinedTimeoutSeconds() * 1000L;

            // Check cutoff
            return lastCheck >= cutoff;
        }

        // No
        return false;
    }

    /**
     * Store that we have joined in preferences
     *
     * @param parentCon The object that has been joined
     */
    private void saveJoinedTime(final DataObject parentCon) {
        // Stores the raw serial, not getSerialKey(), because hasRecentlyJoined compares against
        // the bare serial. Only one pair is kept, so joining another object replaces the previous
        // one. The value looks like "<serial>:::<millis>", for example "42:::1700000000000".
        Preferences.getInstance()
                   .putString("pref_session_live_joined_serial_time",
                           parentCon.getSerial() + ":::" + System.currentTimeMillis());
    }

    /**
     * Join the session
     *
     * @param parentCon The session to join
     */
    public void joinRadar(final DataObject parentCon) {
        // Serialize querystring
        final Map<String, Object> params = new HashMap<String, Object>();

        // The serial key
        final String serialKey =
                getSerialKey(parentCon);

        // Set the session id
        params.put("session_id", serialKey);

        // Call the service
        ApiClient.request(ApiEndpoint.radar_join)
                 .enablePid()
                 .setParams(params)
                 .setObjectCallback((status, request, json) -> {

                    // Joined?
                    if (status &&
                        null != json) {
                        // Store the value in preferences
                        saveJoinedTime(parentCon);

                        // And ensure we are in a clean state to report again, i.e.
                        // clear the left-status
                        clearLeft(parentCon);

                        // And broadcast the event
                        com.selbero.azimov.model2.logging.Logger.getBus()
                                   .post(new JoinedEvent(serialKey));
                    }
                })
                 .execute();
    }

    /**
     * Check if we explictly have left the stream
     *
     * @param parentCon The session to check
     * @return TRUE if we have left the stream, FALSE otherwise
     */
    public boolean hasLeft(final DataObject parentCon) {
        // Get prefs
        List<String> leftSerials =
                Arrays.asList(Preferences.getInstance()
                                         .getString("pref_session_live_left_serials", "")
                                         .split(","));

        // Check if we have the serial in the string list
        return leftSerials.contains(getSerialKey(parentCon));
    }

    /**
     * Mark object as left
     *
     * @param parentCon The object which we have left
     */
    private void markAsLeft(final DataObject parentCon) {
        // Update prefs
        updateLeftSerials(parentCon, true);
    }

    /**
     * Clear left
     *
     * @param parentCon The object whose left-status is cleared
     */
    private void clearLeft(final DataObject parentCon) {
        // Joining clears the left marker, so hasLeft() returns false until leaveRadar succeeds
        // again.
        updateLeftSerials(parentCon, false);
    }

    /**
     * Update serials
     *
     * @param parentCon The session to update
     * @param left      TRUE if this is to be marked as left, otherwise clear
     */
    private void updateLeftSerials(final DataObject parentCon, final boolean left) {
        // Get prefs
        Preferences p =
                Preferences.getInstance();
        // When the preference is empty, the split returns one empty string. The list then starts
        // with "" and saving a key gives ",attendee:::5". hasLeft() splits the same way, so the
        // empty entry never matches a real key.
        String[] leftSerialsArr =
                p.getString("pref_session_live_left_serials", "")
                 .split(",");

        // Create the new list
        List<String> leftSerials =
                new ArrayList<String>(Arrays.asList(leftSerialsArr));

        // The key
        final String key = getSerialKey(parentCon);

        // Add or remove the item
        if (left) {
            // Keys come from getSerialKey() as "<table>:::<serial>", so the comma separates
            // entries cleanly. Adding does not check for an existing copy, so marking the same
            // object twice stores the key twice.
            leftSerials.add(key);
        } else {
            // List.remove(Object) drops only the first matching entry. A key that was stored twice
            // still reads as left after one clear.
            leftSerials.remove(key);
        }

        // Join the serials-list
        String joinedSerials =
                TextUtils.join(",", leftSerials);

        // Save in prefs
        p.putString("pref_session_live_left_serials", joinedSerials);
    }

    /**
     * Leave the session
     *
     * @param parentCon The session to leave
     */
    public void leaveRadar(final DataObject parentCon) {
        // Fetch the application context (result unused)
        Controller.getContext();

        // Serialize querystring
        final Map<String, Object> params = new HashMap<String, Object>();

        // The serial key
        final String serialKey =
                getSerialKey(parentCon);

        // Set the session id
        params.put("session_id", serialKey);

        // Call the service
        ApiClient.request(ApiEndpoint.radar_leave)
                 .enablePid()
                 .setParams(params)
                 .setDeprecatedObjectCallback((status, json) -> {

                    // Did we complete
                    if (status) {
                        // Store that we have left
                        markAsLeft(parentCon);

                        // And broadcast the event
                        com.selbero.azimov.model2.logging.Logger.getBus()
                                   .post(new LeftEvent(serialKey));
                    }
                })
                 .execute();
    }

    /**
     * Return the number of unread messages in the stream
     *
     * @param parentCon The session to check for messages for
     */
    public int getUnreadCount(final DataObject parentCon,
                              final CountType theTypeToGet) {
        // The session id
        final long sessionId =
                parentCon.getSerial();

        // Get the count held if we match the contexts
        int count = 0;

        // Check we have a saved value and use it
        if (lastSessionId == sessionId) {
            // Get the count
            count = countForType(theTypeToGet);
        }

        // Check if our contexts differ or our last check was eons ago
        if (lastSessionId != sessionId
                || isRefreshDue()) {
            // Then fetch a new value
            refreshCounts(parentCon,
                          null);
        }

        // Store the session id
        lastSessionId = sessionId;

        // Return the count
        return count;
    }

    /**
     * Check if refresh is due
     *
     * @return TRUE if refresh is due
     */
    private boolean isRefreshDue() {
        // The now
        final long now =
                System.currentTimeMillis();

        // The next check
        if (now - lastCheckTime > StreamConfig.getStreamUpdateFrequency()) {
            // Store the time
            lastCheckTime =
                    now;

            // Return a check is due
            return true;
        }

        // No
        return false;
    }

    /**
     * Map a type to the relevant items
     *
     * @param theTypeToGet The type to get
     * @return The count relative to this type
     */
    private int countForType(final CountType theTypeToGet) {
        // Switch it
        switch (theTypeToGet) {
            // Users
            case users:
                // These are the values from the last successful session_info response. They stay 0
                // until one arrives and are not split by session.
                return userCount;

            // Polls
            case polls:
                return pollCount;

            // Messages
            case messages:
                return messageCount;
        }

        // We should never get here
        throw new RuntimeException("Should never get here");
    }

    /**
     * Refresh the session counts
     *
     * @param callback The callback to notify
     */
    public void refreshCounts(final DataObject parentCon, final CountsCallback callback) {
        // The querystring
        final Map<String, Object> qs =
                new HashMap<String, Object>();

        // Set the session id
        qs.put("session_id", getSerialKey(parentCon));

        // Fetch
        ApiClient.request(ApiEndpoint.session_info)
                 .setParams(qs)
                 .useGet()
                 .enablePid()
                 .setDeprecatedObjectCallback((status, json) -> {

                    // Did we load
                    if (status && null != json) {
                        // Get the items
                        int updatedUserCount =
                                json.optInt("users", 0);
                        // Missing keys in the response count as 0, so an absent field can reset a
                        // stored count.
                        int updatedMessageCount =
                                json.optInt("messages", 0);
                        int updatedPollCount =
                                json.optInt("polls", 0);

                        // Did we change
                        if (updatedUserCount != userCount ||
                            updatedMessageCount != messageCount ||
                            updatedPollCount != pollCount) {

                            // Store new data
                            userCount =
                                    updatedUserCount;
                            // The change event is posted only when at least one count differs.
                            // getUnreadCount() returns 0 for a session it has not seen before and
                            // starts a refresh, so its callers learn the real values through this
                            // event.
                            pollCount =
                                    updatedPollCount;
                            messageCount =
                                    updatedMessageCount;

                            // Rebroadcast
                            com.selbero.azimov.model2.logging.Logger.post(new CountsChangedEvent());
                        }

                        // Broadcast success
                        if (null != callback) {
                            // The callback gets the stored counts on every successful response,
                            // whether or not they changed.
                            callback.onCounts(userCount,
                                              messageCount,
                                              pollCount);
                        }
                    } else if (null != callback) {
                        // Broadcast failure
                        callback.onFailure();
                    }
                })
                 .execute();
    }

    /**
     * Fetch the details of the session
     *
     * @param serialKey The serial key for the session location
     */
    public void fetchRadarDetails(final String serialKey, DetailsCallback callback) {
        // The querystring to get the details
        final Map<String, Object> qs =
                new HashMap<String, Object>();

        // Set the session id
        qs.put("session_id", serialKey);

        // The context to use
        Context ctx =
                Controller.getContext();

        // Fetch
        ApiClient.request(ApiEndpoint.radar_details)
                 .useGet()
                 .enablePid()
                 .setParams(qs)
                 .setDeprecatedArrayCallback(createDetailsCallback(ctx, callback))
                 .execute();
    }

    /**
     * Create the callback
     */
    private ApiRequest.JsonArrayCallback createDetailsCallback(final Context ctx,
                                                               final DetailsCallback callback) {
        // Both a failed request and a null body go to onFailure(). The callback must not be null,
        // because either branch calls it.
        return (status, json) -> notifyDetails(callback, status, json);
    }

    /**
     * Notify the callback
     *
     * @param callback The callback to notify
     * @param status   Whetever or not the request was sucessfull
     * @param json     The details
     */
    private static void notifyDetails(final DetailsCallback callback,
                                      final boolean status,
                                      final JSONArray json) {
        // Did we load
        if (status && null != json) {
            // Signal success
            callback.onDetails(json);
        } else {
            // Signal failure
            callback.onFailure();
        }
    }

    /**
     * Synchronise the local messages
     *
     * @param ctx
     * @param parentCon
     */
    public void syncStreamMessages(final Context ctx,
                                   final String parentCon) {
        // Lookup messages that needs synchronisation
        Cursor c =
                LiveStreamMessages.getUnsynchronisedCursor(ctx, parentCon);

        // The messages to mark as synced
        List<Integer> messagesToMarkAsSynced =
                new ArrayList<Integer>(c.getCount());

        // The querystring
        Map<String, Object> qs =
                new HashMap<String, Object>();

        // The sync request
        ApiRequest r =
                ApiClient.request(ApiEndpoint.stream_sync);

        // Build the payload
        JSONArray messages =
                new JSONArray();

        // If there are messages
        if (c.getCount() > 0) {
            // Move it over to a JSON array
            int idx = 0;

            // Loop over the cursor
            try {
                // Column order is fixed: 0 is the row id, 1 the uuid, 2 the stream type, 3 the
                // message and 4 the timestamp. orig_uuid and anonymous are looked up by name. With
                // no rows the request is sent as a GET with an empty "[]" payload, which still
                // fetches the server's new messages.
                while (c.moveToNext()) {
                    // Get data
                    int rId = c.getInt(0);
                    // The uuid is sent back to the server so it can match the local message to its
                    // own copy.
                    String uuid = c.getString(1);
                    String streamType = c.getString(2);
                    String message = c.getString(3);
                    String timestamp = c.getString(4);
                    // orig_uuid becomes parent_uuid in the payload and may be null for top-level
                    // messages.
                    String parentUuid = c.getString(c.getColumnIndex("orig_uuid"));
                    // The anonymous column holds 1 for true. Any other value is sent as not
                    // anonymous.
                    boolean anonymous = c.getInt(c.getColumnIndex("anonymous")) == 1;

                    // Add it to the array
                    messagesToMarkAsSynced.add(rId);

                    // The JSON object to add
                    JSONObject jsonMessage =
                            new JSONObject();
                    // One object per unsynced row, in cursor order. Its row id was already queued
                    // above for marking once the server replies.
                    jsonMessage.put("uuid", uuid);
                    jsonMessage.put("stream_type", streamType);
                    jsonMessage.put("message", message);
                    // The stored timestamp is re-parsed and sent to the server in ISO 8601 form.
                    jsonMessage.put("timestamp", DateUtil.formatIso8601(DateUtil.parseDatetime(timestamp)));
                    jsonMessage.put("parent_uuid", parentUuid);
                    // Sent as 1/0, which matches how the response parser below reads "anonymous".
                    jsonMessage.put("anonymous", anonymous ? 1 : 0);

                    // And add it
                    messages.put(idx,
                                 jsonMessage);

                    // Next
                    idx++;
                }
            } catch (JSONException e) {
                // Log
                Logger.error("SessionLiveApi",
                             "Error when building the stream messages JSON payload",
                             e);

                // Exit
                return;
            }
        } else {
            // Use GET
            r.useGet();
        }

        // And close it
        c.close();

        // Build the payload
        qs.put("messages", messages.toString());

        // And the stream id
        qs.put("stream_id", parentCon);

        // Execute
        r.setVersionKey("PREF_STREAM_MESSAGES_SYNC_VERSION" + parentCon)
         .setParams(qs)
         .setDeprecatedObjectCallback((status, json) -> onStreamSyncResponse(ctx,
                                                   parentCon,
                                                   messagesToMarkAsSynced,
                                                   status,
                                                   json))
         .execute();
    }

    /**
     * Handle the response
     *
     * @param ctx        The context to lookup in
     * @param parentCon  The stream we are synced to
     * @param messages   The messages to update
     * @param status     TRUE if the request succeeded, false otherwise
     * @param responseTo The JSON response
     */
    private static void onStreamSyncResponse(final Context ctx, final String parentCon,
                                             final List<Integer> messages,
                                             final boolean status,
                                             final JSONObject responseTo) {
        // Are any messages to be inserted
        if (status) {
            try {
                // A response without a "messages" array throws here. In that case nothing is
                // inserted or marked synced.
                JSONArray newMessages =
                        responseTo.getJSONArray("messages");

                // Anything to insert?
                if (newMessages.length() > 0) {
                    // Loop over them and insert
                    for (int i = 0; i < newMessages.length(); i++) {
                        // The JSON messages
                        final JSONObject jsonMessage =
                                newMessages.getJSONObject(i);

                        // Insert the message
                        final String uuid =
                                jsonMessage.getString("uuid");
                        // Every field read with get* is required. A missing one throws
                        // JSONException and stops the loop, but messages inserted earlier in this
                        // batch stay inserted. parent_uuid and anonymous are optional.
                        final int senderId =
                                jsonMessage.getInt("sender_id");
                        final LiveStreamMessages.MessageType type =
                                LiveStreamMessages.MessageType.fromShortName(jsonMessage.getString("stream_type"));
                        final String message =
                                jsonMessage.getString("message");
                        final String timestamp =
                                jsonMessage.getString("timestamp");
                        final String parentUuid =
                                jsonMessage.optString("parent_uuid", null);
                        // The moderation status arrives as a lowercase or mixed-case string and is
                        // mapped to the enum on the next line.
                        final String mod =
                                jsonMessage.getString("status");
                        // Upper-cased with Locale.US so that locales with different casing rules,
                        // such as Turkish, still produce the enum name. An unrecognised status
                        // throws IllegalArgumentException, which is not a JSONException and is not
                        // caught below.
                        LiveStreamMessages.ModerationStatus modEnum =
                                LiveStreamMessages.ModerationStatus.valueOf(mod.toUpperCase(Locale.US));
                        final int visible =
                                jsonMessage.getInt("visible");
                        // Matches the 1/0 encoding used when uploading. A missing key reads as not
                        // anonymous.
                        final boolean anonymous =
                                jsonMessage.optInt("anonymous", 0) == 1;

                        // The response uuid and id to track
                        LiveStreamMessages.insertMessage(ctx,
                                                         uuid,
                                                         senderId,
                                                         parentCon,
                                                         message,
                                                         type,
                                                         timestamp,
                                                         modEnum,
                                                         visible,
                                                         parentUuid,
                                                         anonymous);
                    }

                    // Tell people we have synced messages from the server
                    com.selbero.azimov.model2.logging.Logger.getBus()
                               .post(new MessagesSyncedEvent(parentCon));
                }

                // Mark as synced
                if (!messages.isEmpty()) {
                    // Local rows are marked synced only after the server answered with a readable
                    // body. After a failed request or a parse error they stay unsynced and are
                    // sent again on the next sync.
                    LiveStreamMessages.markSynchronised(ctx,
                                                        messages);
                }
            } catch (JSONException e) {
                // StreamSyncedEvent is still posted after this, and also after a failed request.
                // It signals that the attempt finished, not that it succeeded.
                Logger.error("SessionLiveApi",
                             "Error when reading the stream messages sync response",
                             e);
            }
        }

        // Signal the sync message
        com.selbero.azimov.model2.logging.Logger.getBus()
                   .post(new StreamSyncedEvent(parentCon));
    }

    /**
     * Synchronise the local polls
     *
     * @param ctx
     * @param parentCon
     * @param finishListener
     */
    public void syncPolls(final Context ctx,
                          final String parentCon,
                          final FinishListener finishListener) {
        // Lookup polls that needs synchronisation
        Cursor c =
                PollDao.getUnsynchronisedAnswersCursor(ctx, parentCon);

        // The messages to mark as synced
        List<Integer> messagesToMarkAsSynced =
                new ArrayList<Integer>(c.getCount());

        // The querystring
        Map<String, Object> qs =
                new HashMap<String, Object>();

        // The sync request
        ApiRequest r =
                ApiClient.request(ApiEndpoint.poll_sync);

        // Build the payload
        JSONArray polls =
                new JSONArray();

        // If there are answers
        if (c.getCount() > 0) {
            // The loop index
            int idx = 0;

            // Loop over the cursor
            try {
                while (c.moveToNext()) {
                    // Get data
                    int pollId = c.getInt(0);
                    // Column 1 holds the answers as JSON array text. Unparsable text throws, which
                    // aborts the whole sync before any request is sent.
                    JSONArray answers = new JSONArray(c.getString(1));

                    // Add it to the array
                    messagesToMarkAsSynced.add(pollId);

                    // The JSON object to add
                    JSONObject jsonMessage =
                            new JSONObject();
                    // The poll id, not a row id, is what markSynchronised receives later.
                    jsonMessage.put("poll_id", pollId);
                    // The answers are sent as a nested array, not as the text stored in the
                    // column.
                    jsonMessage.put("answers", answers);

                    // And add it
                    polls.put(idx, jsonMessage);

                    // Next
                    idx++;
                }
            } catch (JSONException e) {
                // Log
                Logger.error("SessionLiveApi",
                             "Error when building the pollAnswers JSON payload",
                             e);

                // Close the cursor
                c.close();

                // Exit
                return;
            }
        } else {
            // Use GET
            r.useGet();
        }

        // And close it
        c.close();

        // Build the payload
        qs.put("answers", polls.toString());

        // And the session id
        qs.put("session_id", parentCon);

        // Execute
        r.setVersionKey("PREF_POLLS_SYNC_VERSION" + parentCon)
         .setParams(qs)
         .setDeprecatedObjectCallback((status, json) -> onPollSyncResponse(ctx,
                                                 parentCon,
                                                 messagesToMarkAsSynced,
                                                 finishListener,
                                                 status,
                                                 json))
         .execute();
    }

    /**
     * Handle the response
     *
     * @param ctx                    The context to lookup in
     * @param parentCon              The session the polls are synced to
     * @param messagesToMarkAsSynced The answers to update
     * @param status                 TRUE if the request succeeded, false otherwise
     */
    private static void onPollSyncResponse(final Context ctx, final String parentCon,
                                           final List<Integer> messagesToMarkAsSynced,
                                           final FinishListener finishListener,
                                           final boolean status,
                                           final JSONObject responseTo) {
        // Did we change
        boolean changed = false;

        // Are any polls to be inserted
        if (status) {
            try {
                // Both "polls" and the "answers" array below are required. If either is missing,
                // the rest is skipped and nothing is marked synced, but finishListener is still
                // called with the request status.
                JSONArray newPolls =
                        responseTo.getJSONArray("polls");

                // Anything to insert?
                if (newPolls.length() > 0) {
                    // Loop over them and insert
                    for (int i = 0; i < newPolls.length(); i++) {
                        // The JSON poll
                        final JSONObject jsonPoll =
                                newPolls.getJSONObject(i);

                        // Get items
                        Integer id =
                                jsonPoll.optInt("id");
                        // The id above falls back to 0 when missing, and the question falls back
                        // to an empty string.
                        String question =
                                jsonPoll.optString("question");
                        // The type is null when absent. A present but unknown name throws
                        // IllegalArgumentException.
                        PollDao.PollType type =
                                jsonPoll.has("type") ? PollDao.PollType.valueOf(jsonPoll.getString("type").toUpperCase(Locale.US)) : null;
                        String options =
                                jsonPoll.optString("options", null);
                        String added =
                                jsonPoll.optString("added", null);
                        String results =
                                jsonPoll.optString("results", null);
                        String closed =
                                jsonPoll.optString("closed", null);
                        String open =
                                jsonPoll.optString("open", null);
                        String correctAnswer =
                                jsonPoll.optString("pvalue", null);
                        // -1 means the server sent no num_users.
                        int numUsers =
                                jsonPoll.optInt("num_users", -1);
                        Boolean active = null;
                        if (jsonPoll.has("active")) {
                            // Three states: null when absent, true only when the value reads as
                            // "1", false otherwise.
                            active = jsonPoll.getString("active").equals("1");
                        }

                        Integer group = null;
                        // Null both when the key is absent and when it holds JSON null. A
                        // non-numeric value throws NumberFormatException.
                        if (jsonPoll.has("group") && !jsonPoll.isNull("group")) {
                            group = Integer.parseInt(jsonPoll.getString("group"));
                        }

                        PollDao.PollLayout layout = null;
                        if (jsonPoll.has("layout")) {
                            // The layout is null when absent. An unknown name throws
                            // IllegalArgumentException.
                            layout = PollDao.PollLayout.valueOf(jsonPoll.getString("layout").toUpperCase(Locale.US));
                        }

                        // Insert poll
                        PollDao.insertPoll(ctx,
                                  parentCon,
                                  id,
                                  question,
                                  type,
                                  options,
                                  added,
                                  results,
                                  numUsers,
                                  open,
                                  closed,
                                  active,
                                  group,
                                  layout,
                                  correctAnswer);
                    }

                    // Did change
                    changed = true;
                }

                // Insert answers into the client
                JSONArray pollAnswers =
                        responseTo.getJSONArray("answers");

                // Anything to insert?
                if (pollAnswers.length() > 0) {
                    // Loop over them and insert
                    for (int i = 0; i < pollAnswers.length(); i++) {
                        // The JSON answer
                        final JSONObject jsonPoll =
                                pollAnswers.getJSONObject(i);

                        // Get the answers
                        final int id =
                                jsonPoll.getInt("poll_id");
                        // Each entry needs both poll_id and answers. The final true argument is
                        // passed for answers coming from the server, unlike locally entered ones.
                        final JSONArray answers =
                                jsonPoll.getJSONArray("answers");

                        // Insert the poll-answer
                        PollDao.insertAnswers(ctx,
                                  parentCon,
                                  id,
                                  answers,
                                  true);
                    }

                    // Did change
                    changed = true;
                }

                // Mark as synced
                if (!messagesToMarkAsSynced.isEmpty()) {
                    // Uploading answers counts as a change even if the server returned no polls or
                    // answers, so PollsSyncedEvent is posted after every upload.
                    PollDao.markSynchronised(ctx,
                              messagesToMarkAsSynced);

                    // Did change
                    changed = true;
                }

                // Should we notify change
                if (changed) {
                    // Tell people we have synced polls from the server
                    com.selbero.azimov.model2.logging.Logger.getBus()
                               .post(new PollsSyncedEvent(parentCon));
                }
            } catch (JSONException e) {
                // The JSON read stopped here. Polls and answers inserted before the failure are
                // kept, and the local answers stay unsynced for the next attempt.
                Logger.error("SessionLiveApi",
                             "Error when reading the polls sync response",
                             e);
            }
        }

        // Invoke the callback
        if (null != finishListener) {
            // Always reached, whether the request failed or the parsing failed. It reports the
            // request status, not whether the response was stored.
            finishListener.onFinish(status);
        }
    }

    /**
     * Fetch the sessions with an assigned poll
     *
     * @param statusFilter The status sent with the request
     * @param callback     The callback
     */
    public void fetchSessionsWithPolls(final String statusFilter,
                                       final PairCallback<ArrayList<String>> callback) {
        // The map
        final Map<String, Object> qs =
                new HashMap<String, Object>(1);

        // Set the status
        qs.put("status", statusFilter);

        // Fetch
        ApiClient.request(ApiEndpoint.sessions_with_polls)
                 .useGet()
                 .setParams(qs)
                 .setDeprecatedArrayCallback((status, json) -> notifySessionsWithPolls(callback,
                                                              status,
                                                              json))
                 .execute();
    }

    /**
     * Notify a request for polls
     *
     * @param callback The callback to notify
     * @param status   TRUE if the request ran
     * @param json     The data
     */
    private static void notifySessionsWithPolls(final PairCallback<ArrayList<String>> callback,
                                                final boolean status,
                                                final JSONArray json) {
        // Did the request run and do we have data?
        if (status && null != json) {
            // Get the items
            try {
                // Get the items
                ArrayList<String> guids =
                        new ArrayList<String>(json.length());

                // Get each of them
                for (int i = 0; i < json.length(); i++) {
                    // Get the object
                    JSONObject obj = json.getJSONObject(i);

                    // Get the guid
                    guids.add(obj.getString("guid"));
                }

                // Signal success
                callback.onResult(true,
                           guids);
                // Returning here means the callback gets exactly one onResult call per response. A
                // JSONException part-way through gives (false, null) and discards the GUIDs
                // already read.
                return;
            } catch (JSONException e) {
                // Otherwise we have a failure
                callback.onResult(false,
                           null);
            }
        } else {
            // Otherwise we have a failure
            callback.onResult(false,
                       null);
        }
    }

    /**
     * Generate a serial key
     *
     * @param obj The object to generate a serial key for.
     * @return Return a string representation of the serial
     */
    public static String getSerialKey(final DataObject obj) {
        // Get the serial
        if (obj.isType("attendee") || obj.isType("a")) {
            // Regardless of actual table
            return "attendee" + ":::" + obj.getSerial();
        } else {
            // Return a combination of the table and serial
            return obj.getTableName() + ":::" + obj.getSerial();
        }
    }

    /**
     * Convert a serial key into a data objects
     *
     * @param serialKey
     * @return the resulting data object
     */
    public static DataObject fromSerialKey(final String serialKey) {
        // Split on the :::
        String[] values =
                serialKey.split(":::");

        // Map
        return DataObject.createFromType(values[0],
                                         Long.parseLong(values[1]));
    }

    /**
     * Simple mockup for the response as a callback
     */
    public interface CountsCallback {
        /**
         * Simple method to handle success
         *
         * @param usersCount    The users count
         * @param messagesCount The messages count
         * @param pollCount     The poll count
         */
        abstract void onCounts(final int usersCount,
                               final int messagesCount,
                               final int pollCount);

        /**
         * Simple method to handle failure
         */
        abstract void onFailure();
    }

    /**
     * Simple mockup for the response as a callback
     */
    public interface DetailsCallback {
        /**
         * Simple method to handle success
         *
         * @param result the result
         */
        abstract void onDetails(final JSONArray result);

        /**
         * Simple method to handle failure
         */
        abstract void onFailure();
    }
}
