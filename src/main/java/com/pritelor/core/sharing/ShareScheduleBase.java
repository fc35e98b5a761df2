/*
 * Runs a multi-step share-my-schedule flow against the cloud, with subclasses supplying the
 * network-specific steps. startShareSync checks that a social network id is stored; authorize then
 * logs in, and enableService sets the profile flag and hands control to the subclass through
 * onShareEnabled. syncFriends, available to subclasses, posts friend ids and stores the returned
 * shared objects in FriendStore. syncSchedule is the repeat entry point: it checks connectivity,
 * link keys, the sync token and a frequency cap before going straight to onShareEnabled. State is
 * shared through GlobalPreferences (link keys), SyncUserPrefs (share flag, token) and Preferences
 * (last sync time).
 */
package com.pritelor.core.sharing;

import android.text.TextUtils;

import com.pritelor.config.ApiConfig;
import com.pritelor.config.AppSettings;
import com.pritelor.core.share.ScheduleShareService;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.t.ShareableFriend;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.listener.ShareResultListener;
import com.selbero.azimov.model.DataObjectType;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.services.ApiClient;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncLoginHelper;
import com.selbero.azimov.services.SyncLoginRequest;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for share my schedule services
 */
public abstract class ShareScheduleBase implements ScheduleShareService {
    @Override
    public void startShareSync(ShareResultListener listener) {
        // Step 1 - check for pre-requisite
        if (TextUtils.isEmpty(getSocialNetworkId())) {
            Logger.debug(this, "Step1: get social network id and email => empty...");
            // No stored id means the account must be linked first; authorize is reached only once
            // an id exists.
            onLinkRequired(listener);
        } else {
            Logger.debug(this, "Step1: get social network id and email => ok");
            // Step 2 - authorize the user
            authorize(listener);
        }
    }

    @Override
    public final void unshare(final ShareResultListener listener) {
        final HashMap<String, String> map = new HashMap<>(3);
        map.put("share_my_schedule", "0");

        // Mark schedule as unshared in cloud
        AttendeeApi.getInstance().updateProfileFull(map, null, AttendeeApi.getInstance().canSync(), new FinishListener() {
            @Override
            public void onFinish(Boolean result) {
                // Only a confirmed true clears the local flag. onUnshared receives the result
                // unchanged, which may be null.
                if (result != null && result) {
                    SyncUserPrefs.setShareMyScheduleEnabled(false);
                }

                onUnshared(result, listener);
            }
        });
    }

    /**
     * An unshare has happened
     *
     * @param success Did the unshare succeed
     */
    abstract public void onUnshared(Boolean success, ShareResultListener listener);

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // All three must hold: the feature is switched on in the app settings, the user's share
        // flag is set, and a social network id is stored.
        return AppSettings.isShareMyScheduleFeatureEnabled()
                && SyncUserPrefs.isShareMyScheduleEnabled()
                && !TextUtils.isEmpty(getSocialNetworkId());
    }

    @Override
    public void syncSchedule(ShareResultListener listener) {
        Logger.debug(this, "sync");
        // Abort if prerequisites are not met (linked)
        final GlobalPreferences prefs = GlobalPreferences.getInstance();

        // Make sure we have connectivity
        if (NetworkUtils.isConnected()) {
            // Both the id key and the email key must exist, although the email value itself is not
            // read here.
            if (!prefs.containsKey("Sync_social_network_id")
                    || !prefs.containsKey("Sync_social_network_email")) {
                onLinkRequired(listener);
            } else {
                // Check we have a token and have to share
                if (!SyncUserPrefs.hasDefaultSyncToken()) {
                    startShareSync(listener);
                } else {
                    // Check frequency capping
                    final long lastSyncTime = getLastSyncTime();
                    // This is the frequency cap. For example, with a 3600-second frequency and a
                    // last sync 10 minutes ago, 600000 ms is at most 3600000 ms, so the request is
                    // refused. A stored 0 means never synced and skips the cap.
                    if (lastSyncTime > 0
                            && System.currentTimeMillis() - lastSyncTime <= ApiConfig.getShareFrequencySecs() * 1000) {
                        // The result here is null rather than false, the same as the
                        // no-connectivity branch below.
                        listener.onResult(null, getFailureMessage());
                    } else {
                        onShareEnabled(listener);
                    }
                }
            }
        } else {
            listener.onResult(null, getFailureMessage());
        }
    }

    /**
     * Get the social network id
     *
     * @return the id, or null if no setting is available
     */
    protected String getSocialNetworkId() {
        // This returns null when the key is absent. TextUtils.isEmpty treats null and "" alike, so
        // both count as not linked.
        return GlobalPreferences.getInstance().getStringValue("Sync_social_network_id", null);
    }

    /**
     * Get the last sync time
     */
    private long getLastSyncTime() {
        // The default 0 covers a time that was never stored, and syncSchedule reads it as never
        // synced.
        return Preferences.getInstance().getLong("pref_share_my_sched_last_sync", 0L);
    }

    /**
     * Update last sync time
     */
    private void updateLastSyncTime() {
        // This is called only after a successful friend sync, so the frequency cap counts from the
        // last successful one.
        Preferences.getInstance().putLong("pref_share_my_sched_last_sync", System.currentTimeMillis());
    }

    /**
     * Authorize the social network credentials
     */
    protected void authorize(final ShareResultListener listener) {
        SyncLoginHelper.login(new SyncLoginRequest.LoginCallback() {
            /**
             * Login ran a result
             *
             * @param success  did the login succeed
             * @param responseCode the code returned by the server
             */
            @Override
            public void onResult(boolean success, int responseCode) {
                if (success) {
                    Logger.debug(this, "Step2: authorize => ok");
                    // A successful login moves on to step 3.
                    enableService(listener);
                } else {
                    Logger.debug(this, "Step2: authorize => nok");
                    // Remove social network id since that info will become obsolete
                    GlobalPreferences.getInstance().removeKey("Sync_social_network_id");
                    if (listener != null) {
                        // Response code 3001 gets its own account-already-linked text; any other
                        // code gets the generic failure message.
                        if (responseCode == 3001) {
                            // Special use case - account is already linked to another account
                            listener.onResult(false, Controller.getInstance().getString(R.string.share_my_sched_account_already_linked));
                        } else {
                            listener.onResult(false, getFailureMessage()); // Generic error
                        }
                    }
                }
            }

            /**
             * Unexpected failure, validating the login
             */
            @Override
            public void onFailure() {
                Logger.debug(this, "Step2: authorize => nok");
                // A null listener is allowed here, as in the other steps; the failure is then only
                // logged.
                if (listener != null) {
                    listener.onResult(false, getFailureMessage()); // Generic error
                }
            }
        });
    }

    /**
     * Enable schedule sharing for the user
     */
    protected void enableService(final ShareResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("share_my_schedule", "1");

        AttendeeApi.getInstance().updateProfileFull(map, null, false, new FinishListener() {
            /**
             * FinishListener interactions complete
             *
             * @param success FinishListener response
             */
            @Override
            public void onFinish(Boolean success) {
                // A null or false result counts as failure.
                if (success != null && success) {
                    Logger.debug(this, "Step3: enable service => ok");
                    // Store necessary flag in preferences
                    SyncUserPrefs.setShareMyScheduleEnabled(true);
                    onShareEnabled(listener);
                } else {
                    Logger.debug(this, "Step3: enable service => nok");
                    if (listener != null) {
                        listener.onResult(false, getFailureMessage());
                    }
                }
            }
        });
    }

    /**
     * Finally sync the attendee's friends
     */
    protected void syncFriends(String[] friendIds, final ShareResultListener listener) {
        // Make call to sync friends
        final HashMap<String, Object> map = new HashMap<>();
        // The ids are sent as one JSON array string; for example, {"a", "b"} becomes ["a","b"].
        map.put("ids", new JSONArray(Arrays.asList(friendIds)).toString());

        // Perform request
        ApiClient.request(ApiEndpoint.friend_share)
                .setParams(map)
                .setDeprecatedObjectCallback(new ApiRequest.JsonObjectCallback() {
                    /**
                     * Callback to receive a JSonObject
                     *
                     * @param success Was the request successful
                     * @param json    The object
                     */
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject json) {
                        if (success) {
                            // Update last sync time for tracking
                            updateLastSyncTime();
                            // Parse friends & data objects
                            final ArrayList<ShareableFriend> friendWithSchedule = new ArrayList<>();
                            // The response is read as an object keyed by friend id, where each
                            // value is an object of named lists.
                            Iterator<String> keys = json.keys();
                            while (keys.hasNext()) {
                                // A friend whose value is not a JSON object is logged and skipped,
                                // while the other friends are still processed.
                                try {
                                    String friendId = keys.next();
                                    JSONObject data = json.getJSONObject(friendId);

                                    ShareableFriend friend = new ShareableFriend(friendId);
                                    Iterator<String> subKeys = data.keys();
                                    while (subKeys.hasNext()) {
                                        // Each key is parsed on its own. An error inside one list
                                        // drops the rest of that list only, and parsing carries on
                                        // with the friend's next key.
                                        try {
                                            String key = subKeys.next();
                                            // Only the four list names map to a type. Any other
                                            // key, including "user", stays INVALID and takes the
                                            // user branch below.
                                            DataObjectType type = DataObjectType.INVALID;
                                            switch (key) {
                                                case "schedule_list":
                                                    type = DataObjectType.EVENT;
                                                    break;
                                                case "index_list":
                                                    type = DataObjectType.INDEX;
                                                    break;
                                                case "venue_list":
                                                    type = DataObjectType.VENUE;
                                                    break;
                                                case "attendee_list":
                                                    type = DataObjectType.ATTENDEE;
                                                    break;
                                            }
                                            if (!type.equals(DataObjectType.INVALID)) {
                                                JSONArray sharedObjects = data.getJSONArray(key);
                                                for (int i = 0; i < sharedObjects.length(); ++i) {
                                                    JSONObject sharedObject = sharedObjects.getJSONObject(i);
                                                    // Only keep active objects
                                                    if (sharedObject.getString("active").equals("1")) {
                                                        friend.addSharedObject(type, sharedObject.getString("id"));
                                                    }
                                                }
                                            } else {
                                                // This runs once for each unrecognised key and reads
                                                // the same "user" object each time.
                                                JSONObject user = data.optJSONObject("user");
                                                if (user != null) {
                                                    friend.setUserId(user.getString("id"));
                                                }
                                            }
                                        } catch (JSONException ignored) {
                                            Logger.debug(this, "Error parsing friend data");
                                        }
                                    }
                                    friendWithSchedule.add(friend);
                                } catch (JSONException ignored) {
                                    Logger.debug(this, "Error parsing friend");
                                }
                            }
                            // The store receives the full list, including friends with no shared
                            // objects.
                            FriendStore.getInstance().markShared(friendWithSchedule);
                            Logger.debug(this, "Step5: sync friends schedule => ok");
                            if (listener != null) {
                                listener.onResult(true, null);
                            }
                        } else {
                            // On failure the listener gets false with no message, and the last
                            // sync time stays unchanged, so the frequency cap does not apply to
                            // the next attempt.
                            Logger.debug(this, "Step5: sync friends schedule => nok");
                            if (listener != null) {
                                listener.onResult(false, null);
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Get the no friend text description
     */
    @Override
    public String getNoFriendMessage() {
        // The text comes from the localized string table under this key.
        return LocalizedStrings.get("share_my_sched_no_friend");
    }

    /**
     * Enable the service
     *
     * @param listener the callback
     */
    protected abstract void onShareEnabled(ShareResultListener listener);

    /**
     * Allow linking
     */
    protected abstract void onLinkRequired(ShareResultListener listener);

    /**
     * The error message
     */
    protected abstract String getFailureMessage();
}
