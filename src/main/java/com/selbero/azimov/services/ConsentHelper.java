package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Patterns;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.favorites.DirectMessageStore;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Direct messages between attendees and the consents behind them. The primary consent lets other
 * attendees send the user direct messages, the secondary one lets them e-mail the user; both are
 * kept in the user's profile data ("messaging" and "email_opt_in", "1" when given), and an
 * attendee's own choices are the same columns of the attendee table.
 */
public class ConsentHelper {

    private static final String TAG = "ConsentHelper";

    private static final String PRIMARY_KEY = "messaging";

    private static final String SECONDARY_KEY = "email_opt_in";

    private static final String VERSION_KEY = "PREF_DIRECT_MESSAGES_SYNC_VERSION";

    private static final ConsentHelper instance = new ConsentHelper();

    public static ConsentHelper getInstance() {
        return instance;
    }

    /**
     * Posted when messages from other attendees have arrived.
     */
    public static class NewMessageEvent {
        /**
         * The senders.
         */
        public final List<Integer> attendeeIds;

        /**
         * True when the new messages are unread.
         */
        public final boolean unread;

        public NewMessageEvent(List<Integer> attendeeIds, boolean unread) {
            this.attendeeIds = attendeeIds;
            this.unread = unread;
        }
    }

    /**
     * Posted when messages written here have reached the server.
     */
    public static class PendingMessageSentEvent {
    }

    /**
     * Posted when the conversation with an attendee has been read.
     */
    public static class ThreadReadEvent {
        public final int attendeeId;

        public ThreadReadEvent(int attendeeId) {
            this.attendeeId = attendeeId;
        }
    }

    /**
     * Posted when a message sync has finished.
     */
    public static class DirectMessagesSynced {
        private final boolean synced;

        public DirectMessagesSynced(boolean synced) {
            this.synced = synced;
        }

        public boolean isSynced() {
            return synced;
        }
    }

    // region Features

    /**
     * @return true when the app has direct messages
     */
    public static boolean isEnabled() {
        return Settings.getBoolean("CONFIG_direct_messages_enabled", false);
    }

    /**
     * @return true when direct messages can be exchanged now: the feature is on and a user is
     *         signed in
     */
    public static boolean isPlatformReady() {
        return isEnabled() && AttendeeApi.getInstance().isLoggedIn();
    }

    /**
     * @return true when the app lets attendees e-mail each other
     */
    public static boolean isEmailEnabled(Context context) {
        return Settings.getBoolean("CONFIG_attendee_email_enabled", false);
    }

    /**
     * @return true when e-mails can be sent now: a user is signed in
     */
    public static boolean isEmailAvailable(Context context) {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    // endregion

    // region The user's consents

    public static boolean isPrimaryConsentAvailable(Context context) {
        return isPlatformReady();
    }

    public static boolean isSecondaryConsentAvailable(Context context) {
        return isEmailEnabled(context) && isEmailAvailable(context);
    }

    public static boolean isPrimaryConsentGiven() {
        return "1".equals(SyncUserPrefs.getUserData(PRIMARY_KEY));
    }

    public static boolean isSecondaryConsentGiven(Context context) {
        return "1".equals(SyncUserPrefs.getUserData(SECONDARY_KEY));
    }

    /**
     * @return true when the user may be messaged, so the inbox applies
     */
    public static boolean isGranted(Context context) {
        return isPrimaryConsentGiven();
    }

    /**
     * @return true when the user may send direct messages: signed in and messageable too
     */
    public static boolean canSendMessages(Context context) {
        return AttendeeApi.getInstance().isLoggedIn() && isPrimaryConsentGiven();
    }

    /**
     * @return true when the user takes part in e-mails between attendees
     */
    public boolean isConsentGranted(Context context) {
        return isSecondaryConsentGiven(context);
    }

    public void setPrimaryConsent(boolean given, FinishListener callback) {
        setConsent(PRIMARY_KEY, given, callback);
    }

    public void setSecondaryConsent(boolean given, FinishListener callback) {
        setConsent(SECONDARY_KEY, given, callback);
    }

    /**
     * Saves the consent in the user's profile on the server, then here.
     */
    private void setConsent(final String key, boolean given, final FinishListener callback) {
        final String value = given ? "1" : "0";
        Map<String, String> values = new HashMap<>();
        values.put(key, value);
        AttendeeApi.getInstance().updateProfile(values, null, result -> {
            if (result != null && result) {
                SyncUserPrefs.putUserData(key, value);
            }
            if (callback != null) {
                callback.onFinish(result);
            }
        });
    }

    /**
     * Forgets the consents kept here, as after a logout.
     */
    public void resetConsent(Context context) {
        SyncUserPrefs.putUserData(PRIMARY_KEY, "");
        SyncUserPrefs.putUserData(SECONDARY_KEY, "");
    }

    // endregion

    // region Other attendees

    /**
     * @return true when the attendee accepts direct messages
     */
    public static boolean isMessageAllowed(Attendee2 attendee) {
        return "1".equals(attendee.getText(PRIMARY_KEY));
    }

    /**
     * @return true when the attendee accepts e-mails from other attendees
     */
    public static boolean isOptedIn(Context context, Attendee2 attendee) {
        return "1".equals(attendee.getText(SECONDARY_KEY));
    }

    public static boolean hasValidEmail(Context context, Attendee2 attendee) {
        String email = attendee.getText("email");
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // endregion

    // region Messages

    /**
     * E-mails an attendee through the server.
     *
     * @param callback gets whether the server took the e-mail
     */
    public void sendMessage(long attendeeSerial, String subject, String body, final FinishListener callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("recipient_id", attendeeSerial);
        params.put("subject", subject);
        params.put("body", body);
        ApiClient.request(ApiEndpoint.message_email)
                .setJsonContentType()
                .setParams(params)
                .setObjectCallback((success, request, json) -> callback.onFinish(success))
                .execute();
    }

    /**
     * Marks the conversation with the attendee read.
     */
    public void markThreadRead(Context context, int attendeeId) {
        DirectMessageStore.markConversationRead(context, attendeeId);
        Logger.post(new ThreadReadEvent(attendeeId));
    }

    /**
     * Syncs the direct messages: the messages written here are uploaded and the new ones are
     * stored. The response holds the messages since the last sync, as {messages: [{uuid,
     * sender_id, recipient_id, message, timestamp}]}.
     */
    public void refreshMessages(Context context) {
        if (!isPlatformReady()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final long me = AttendeeApi.getInstance().getAttendeeId();
        final List<Integer> pending = new ArrayList<>();
        JSONArray outgoing = new JSONArray();

        Cursor c = DirectMessageStore.queryUnsynced(appContext);
        try {
            while (c.moveToNext()) {
                JSONObject message = new JSONObject();
                message.put("uuid", c.getString(5));
                message.put("recipient_id", c.getLong(1));
                message.put("message", c.getString(3));
                String timestamp = c.getString(4);
                if (!TextUtils.isEmpty(timestamp)) {
                    message.put("timestamp", DateUtil.formatIso8601(DateUtil.parseDatetime(timestamp)));
                }
                outgoing.put(message);
                pending.add(c.getInt(0));
            }
        } catch (JSONException e) {
            com.selbero.azimov.util.Logger.debug(TAG, "refreshMessages: " + e.getMessage());
        } finally {
            CursorUtils.close(c);
        }

        JSONObject body = new JSONObject();
        try {
            body.put("messages", outgoing);
        } catch (JSONException e) {
            com.selbero.azimov.util.Logger.debug(TAG, "refreshMessages: " + e.getMessage());
        }

        ApiClient.request(ApiEndpoint.message_sync)
                .setJsonBody(body)
                .setVersionKey(VERSION_KEY)
                .setObjectCallback((success, request, json) -> {
                    if (success && json != null) {
                        storeMessages(appContext, me, json.optJSONArray("messages"));
                        if (!pending.isEmpty()) {
                            DirectMessageStore.markMessagesSynchronised(appContext, pending);
                            Logger.post(new PendingMessageSentEvent());
                        }
                    }
                    Logger.post(new DirectMessagesSynced(success));
                })
                .execute();
    }

    private void storeMessages(Context context, long me, JSONArray messages) {
        if (messages == null) {
            return;
        }
        List<Integer> senders = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            try {
                JSONObject message = messages.getJSONObject(i);
                int sender = message.getInt("sender_id");
                boolean sent = sender == me;
                int other = sent ? message.getInt("recipient_id") : sender;
                if (DirectMessageStore.insertReceivedMessage(context, other, sent,
                        message.getString("message"), message.getString("timestamp"),
                        message.getString("uuid")) && !sent && !senders.contains(other)) {
                    senders.add(other);
                }
            } catch (JSONException e) {
                com.selbero.azimov.util.Logger.debug(TAG, "storeMessages: " + e.getMessage());
            }
        }
        if (!senders.isEmpty()) {
            Logger.post(new NewMessageEvent(senders, true));
        }
    }

    // endregion
}
