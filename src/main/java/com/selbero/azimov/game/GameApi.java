package com.selbero.azimov.game;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.interfaces.PairCallback;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.favorites.UserActionStore;
import com.selbero.azimov.services.ApiClient;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameApi centralises all the API communication and stats and informations data saving
 * between local preferences or in memory data
 */
public class GameApi {
    /**
     * One GameApi per app serial, so each app keeps its own cached sections, stats, leaderboard
     * and action map.
     */
    protected static Map<String, GameApi> instances = new HashMap<>();

    /**
     * Get instance of the singleton
     */
    public static GameApi getInstance() {
        String appSerial = StorageUtils.getPid();
        if (!instances.containsKey(appSerial)) {
            instances.put(appSerial, new GameApi());
        }
        return instances.get(appSerial);
    }

    protected GameApi() {
    }

    // helper members for keeping the data in memory
    private ArrayList<GameTab> sections;
    private ArrayList<GameLeaderboardEntry> leaderboard;
    private ScoreStats userStats;
    private volatile Map<String, GameAction> actionsByKey;
    private final Set<Integer> inFlightIds = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Return list of all tabs that should be visible for this game
     */
    public ArrayList<GameTab> getSections() {
        // A refresh is requested and the cached value is returned without waiting for it. Fresh
        // sections reach listeners through the bus posts in parseSections.
        ApiClient.request(ApiEndpoint.action_get_sections).useGet()
                .setDeprecatedArrayCallback(new ApiRequest.JsonArrayCallback() {
                    @Override
                    public void onJsonArrayReady(boolean success, JSONArray response) {
                        // A failed or empty response leaves both the memory and the stored copies
                        // unchanged.
                        if (!success || response == null || response.length() == 0) {
                            return;
                        }

                        // The raw JSON is stored so a later cold start can rebuild sections
                        // without the network.
                        saveSectionsJson(response);
                        sections = parseSections(response, true);
                    }
                }).execute();

        if (sections == null) {
            JSONArray jsonArray = loadSectionsJson();
            if (jsonArray != null) {
                // Parsing the stored copy passes false so that stale data is not posted to the
                // bus.
                sections = parseSections(jsonArray, false);
            }
        }

        // Callers never receive null.
        if (sections == null) {
            sections = new ArrayList<>();
        }
        return sections;
    }

    private void saveSectionsJson(JSONArray response) {
        Preferences.getInstance().putString("PREF_GAME_TABS_JSON_ARRAY", response.toString());
    }

    private JSONArray loadSectionsJson() {
        JSONArray array = null;
        Preferences preferences = Preferences.getInstance();
        if (preferences.contains("PREF_GAME_TABS_JSON_ARRAY")) {
            try {
                array = new JSONArray(preferences.getString("PREF_GAME_TABS_JSON_ARRAY", null));
            } catch (JSONException e) {
                Logger.error("com.selbero.azimov.game.GameApi", "Error while parsing tabs JSON array from prefs", e);
            }
        }
        return array;
    }

    private ArrayList<GameTab> parseSections(JSONArray jsonArray, boolean saveData) {
        ArrayList<GameTab> result = new ArrayList<>(jsonArray.length());
        // Rebuilt on every parse. isTrackable, isLimitReached and getAction all read this map.
        Map<String, GameAction> map = new HashMap<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GameTab section = GameEntryParser.parse(jsonObject);
                // Entries the parser returns null for are skipped.
                if (section != null) {
                    if (section instanceof ActionGroup) {
                        map.putAll(((ActionGroup) section).getActionMap());
                    }
                    result.add(section);

                    if (saveData) {
                        com.selbero.azimov.model2.logging.Logger.post(new ItemHolder(section));
                    }
                }
            }
            if (saveData) {
                com.selbero.azimov.model2.logging.Logger.post(new ItemListHolder(result));
            }
        } catch (JSONException e) {
            Logger.error("com.selbero.azimov.game.GameApi", "error parsing action_get_sections JSON", e);
        }
        actionsByKey = map;
        return result;
    }

    /**
     * Get the current user game stats
     */
    public ScoreStats getUserStats() {
        // Same pattern as getSections: the request refreshes in the background while the cached or
        // stored stats are returned at once.
        ApiClient.request(ApiEndpoint.action_get_rank).ensureParams().useGet()
                .setDeprecatedObjectCallback(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(boolean success, JSONObject response) {
                        if (!success || response == null) {
                            return;
                        }
                        saveUserStats(response);
                    }
                }).execute();

        if (userStats == null) {
            userStats = loadUserStats();
        }

        if (userStats == null) {
            userStats = new ScoreStats();
        }

        return userStats;
    }

    /**
     * Memory is updated first, then storage, then the bus is notified, so listeners reading
     * getUserStats see the new value.
     */
    private void saveUserStats(JSONObject jsonObject) {
        userStats = new ScoreStats(jsonObject);
        persistUserStats(jsonObject);

        com.selbero.azimov.model2.logging.Logger.post(new GroupHolder(userStats));
    }

    private ScoreStats loadUserStats() {
        Preferences preferences = Preferences.getInstance();
        if (preferences.contains("PREF_GAME_USER_GLOBAL_STATS")) {
            try {
                JSONObject jsonObject = new JSONObject(preferences.getString("PREF_GAME_USER_GLOBAL_STATS", "{}"));
                return new ScoreStats(jsonObject);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    private void persistUserStats(JSONObject userStats) {
        Preferences.getInstance().putString("PREF_GAME_USER_GLOBAL_STATS", userStats.toString());
    }

    /**
     * Get leaderboard
     */
    public ArrayList<GameLeaderboardEntry> getLeaderboard() {
        Map<String, Object> qParams = new HashMap<>();
        // show_names=1 is sent with every leaderboard request.
        qParams.put("show_names", "1");

        ApiClient.request(ApiEndpoint.action_leaderboard)
                .ensureParams()
                .useGet()
                .setParams(qParams)
                .setDeprecatedArrayCallback(new ApiRequest.JsonArrayCallback() {
                    @Override
                    public void onJsonArrayReady(boolean success, JSONArray response) {
                        if (!success || response == null) {
                            return;
                        }

                        // The raw response is stored before parsing so the cached copy matches
                        // what listeners receive.
                        saveLeaderboardJson(response);
                        leaderboard = parseLeaderboard(response);
                        com.selbero.azimov.model2.logging.Logger.post(new LinkListHolder(leaderboard));
                    }
                }).execute();

        if (leaderboard == null) {
            JSONArray jsonArray = loadLeaderboardJson();
            if (jsonArray != null) {
                leaderboard = parseLeaderboard(jsonArray);
            }
        }

        if (leaderboard == null) {
            leaderboard = new ArrayList<>();
        }

        return leaderboard;
    }

    private JSONArray loadLeaderboardJson() {
        JSONArray array = null;
        Preferences preferences = Preferences.getInstance();
        if (preferences.contains("PREF_LEADERBOARD_JSON_ARRAY")) {
            try {
                array = new JSONArray(preferences.getString("PREF_LEADERBOARD_JSON_ARRAY", null));
            } catch (JSONException e) {
                Logger.error("com.selbero.azimov.game.GameApi", "Error while parsing leaderboard JSON array from prefs", e);
            }
        }
        return array;
    }

    private void saveLeaderboardJson(JSONArray response) {
        Preferences.getInstance().putString("PREF_LEADERBOARD_JSON_ARRAY", response.toString());
    }

    private ArrayList<GameLeaderboardEntry> parseLeaderboard(JSONArray jsonArray) {
        ArrayList<GameLeaderboardEntry> result = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            result.add(new GameLeaderboardEntry(jsonObject));
        }
        return result;
    }

    /**
     * Log Game Action Event Type
     */
    public void track(GameEventType gameEventType) {
        // The null casts select the (String, Map, PairCallback) overload.
        track(gameEventType.toString(), (Map) null, (PairCallback<String>) null);
    }

    /**
     * Log Game Action Event for a DataObject item and type
     * serial and type will be populated from the DataObject serial and details display type
     */
    public void track(GameEventType gameEventType, DataObject dataObject) {
        track(gameEventType.toString(), dataObject, null, null);
    }

    /**
     * Log Game Action Event for a DataObject item with hashed data
     * The given data is hashed and its first 7 chars are sent as the hash data param
     *
     * @param hashData      this is the data you want to use to generate unique id
     */
    public void track(GameEventType gameEventType, DataObject dataObject, String hashData) {
        track(gameEventType.toString(), dataObject, hashData);
    }

    /**
     * Log Game Action Event for a DataObject item with hashed data
     * The given data is hashed and its first 7 chars are sent as the hash data param;
     * nothing is logged when the data is empty
     *
     * @param hashData      this is the data you want to use to generate unique id
     */
    public void track(String gameEventType, DataObject dataObject, String hashData) {
        if (!TextUtils.isEmpty(hashData)) {
            Map<String, Object> payloadData = new HashMap<>();
            // Hashing.hash must return at least 7 characters or substring throws.
            payloadData.put("hash", Hashing.hash(hashData).substring(0, 7));
            track(gameEventType, dataObject, payloadData, null);
        }
    }

    /**
     * Log Game Action Event for a DataObject item, type, and payload data
     * serial and type will be populated from the DataObject serial and details display type
     */
    public void track(GameEventType gameEventType, DataObject dataObject, Map<String, Object> payloadData) {
        track(gameEventType.toString(), dataObject, payloadData, null);
    }

    /**
     * Log Game Action Event for a DataObject item and type
     * serial and type will be populated from the DataObject serial and details display type
     */
    public void track(GameEventType gameEventType, DataObject dataObject, PairCallback<String> callback) {
        track(gameEventType.toString(), dataObject, null, callback);
    }

    /**
     * Log Game Action Event for a DataObject item and type
     * serial and type will be populated from the DataObject serial and details display type
     */
    public void track(String gameEventType, DataObject dataObject, Map<String, Object> payloadData, PairCallback<String> callback) {
        // serial and type go in first so that payloadData entries with the same names replace
        // them.
        Map<String, Object> actionParams = new HashMap<>();
        actionParams.put("serial", dataObject.getSerial());
        actionParams.put("type", dataObject.getDetailsDisplayType());

        // allow custom override
        if (payloadData != null) {
            actionParams.putAll(payloadData);
        }

        track(gameEventType, actionParams, callback);
    }

    /**
     * Log Game Action Event for a single name/value pair data
     */
    public void track(GameEventType gameEventType, String name, Object data) {
        // A null event type is dropped silently.
        if (gameEventType == null) {
            return;
        }

        Map<String, Object> actionParams = new HashMap<>();
        actionParams.put(name, data);

        track(gameEventType.toString(), actionParams);
    }

    /**
     * Log Game Action Event with data
     */
    public void track(GameEventType gameEventType, Map<String, Object> payloadData) {
        if (gameEventType == null) {
            return;
        }

        track(gameEventType.toString(), payloadData, null);
    }

    /**
     * Log Game Action Event with data
     */
    public void track(String gameEventType, Map<String, Object> payloadData) {
        if (gameEventType == null) {
            return;
        }

        track(gameEventType, payloadData, null);
    }

    /**
     * Log Game Action Event for a type and optional data
     */
    public void track(GameEventType gameEventType, Map<String, Object> payloadData, PairCallback<String> callback) {
        if (gameEventType == null) {
            return;
        }

        track(gameEventType.toString(), payloadData, callback);
    }

    private void sendTrackedEvent(String gameEventType, Map payload, PairCallback callback) {
        filterAndSend(gameEventType, payload, callback);
    }

    /**
     * Log Game Action Event for a type and optional data
     */
    public void track(String gameEventType, Map<String, Object> payloadData, PairCallback<String> callback) {
        // Every track path ends here. Filtering and storing run later on TaskExecutor, not on the
        // caller's thread. payloadData may be modified for beacon events, so callers should not
        // reuse the map.
        TaskExecutor.getDefault().execute(() -> sendTrackedEvent(gameEventType, payloadData, callback));
    }

    private void filterAndSend(String gameEventType, Map<String, Object> payloadData, PairCallback<String> callback) {
        // Debug tracking never bypasses this game-enabled check.
        if (!AppSettings.isGameEnabled())
            return;

        // do not track any events if user is not logged-in
        if (!AttendeeApi.getInstance().isLoggedIn() && !AppSettings.isDebugTracking()) {
            return;
        }

        // append the beacon action id to the action as a sub type
        if (GameEventType.BEACON_TRIGGERED.toString().equals(gameEventType)) {
            // payloadData must be non-null for BEACON_TRIGGERED. With action_id "x", the type
            // becomes "BEACON_TRIGGERED_x" and is looked up as "beacon_triggered_x".
            String actionId = (String) payloadData.get("action_id");
            if (actionId != null) {
                gameEventType += "_" + actionId;
                payloadData.put("type", gameEventType);
                payloadData.remove("action_id");
            }
        }

        // make sure we only track allowed events
        if (!isTrackable(gameEventType) && !AppSettings.isDebugTracking())
            return;
        // make sure we only track events and actions that user is allowed to use based on its uses
        if (isLimitReached(gameEventType) && !AppSettings.isDebugTracking())
            return;

        // NAV_ITEM is recorded only once per menu index, ever. Index 3 uses the flag
        // "PREF_MENU_ITEM_CLICKED3", and the flag is written before the event is stored.
        if (GameEventType.NAV_ITEM.toString().equals(gameEventType)) {
            Preferences preferences = Preferences.getInstance();
            String key = "PREF_MENU_ITEM_CLICKED" + payloadData.get("index");
            if (preferences.contains(key)) {
                return;
            }
            preferences.putBoolean(key, true);
        }

        // Events are stored locally first, so one tracked offline is uploaded by a later
        // pushActions.
        UserActionStore.trackEvent(gameEventType, payloadData);

        // do not sync if this is an app open track or if we are on offline
        if (!GameEventType.APP_OPEN.toString().equals(gameEventType) && NetworkUtils.isOnline()) {
            pushActions(callback);
        }
    }

    private boolean isLimitReached(String type) {
        boolean flag = false;
        if (type != null && actionsByKey != null) {
            GameAction action = actionsByKey.get(type.toLowerCase());

            // The limit is reached when the user's count is at or above maxUses and maxUses is
            // above 0. With maxUses 3 and count 3, tracking stops; with maxUses 0, this check
            // never blocks.
            flag = action != null
                    && action.getMaxUses() != null
                    && action.getUser() != null
                    && action.getUser().getCount() != null
                    && action.getUser().getCount() >= action.getMaxUses()
                    && action.getMaxUses() > 0;
        }
        return flag;
    }

    /**
     * Unlike tracking, syncing has no debug bypass and also requires the action_connections
     * restriction to allow it.
     */
    private boolean canSyncActions() {
        return AppSettings.isGameEnabled()
                && AttendeeApi.getInstance().isLoggedIn()
                && RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.action_connections);
    }

    private boolean isTrackable(String type) {
        // CODE is always trackable. Other types need a key in the last parsed sections, so before
        // any sections load only CODE passes.
        return GameEventType.CODE.toString().equals(type) ||
                (actionsByKey != null && type != null
                        && actionsByKey.keySet().contains(type.toLowerCase()));
    }

    /**
     * Sync all tracked actions to server and parses back the updated user rank and score
     */
    public void syncActions() {
        if (!canSyncActions())
            return;

        // load actions
        getSections();

        // push actions
        pushActions(null);
    }

    /**
     * Pending rows are read by column position: 0 id, 1 key, 2 meta JSON, 3 timestamp.
     */
    private void pushActions(final PairCallback<String> callback) {
        // get all local game tracked actions that were not uploaded
        Cursor cursor = UserActionStore.getPendingCursor();

        // The cursor is closed on this early return too.
        if (cursor.getCount() == 0) {
            closeCursor(cursor);
            return;
        }

        final List<Integer> ids = new ArrayList<>(cursor.getCount());
        try {
            // create json array data
            JSONArray jsonArr = new JSONArray();
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(0);
                if (!inFlightIds.add(_id)) {
                    continue;
                }
                ids.add(_id);
                String actionKey = cursor.getString(1);
                String meta = cursor.getString(2);
                String timestamp = cursor.getString(3);

                JSONObject action = new JSONObject();
                // Locale.US keeps lowercasing stable on devices whose locale changes how "I"
                // lowercases.
                action.put("key", actionKey.toLowerCase(Locale.US));
                if (!TextUtils.isEmpty(meta)) {
                    action.put("data", new JSONObject(meta));
                }
                action.put("timestamp", DateUtil.formatIso8601(DateUtil.parseDatetime(timestamp)));
                jsonArr.put(action);
            }

            if (ids.isEmpty()) {
                return;
            }

            Map<String, Object> actionParams = new HashMap<>();
            actionParams.put("actions", jsonArr.toString());

            // send actions
            ApiClient.request(ApiEndpoint.action_add_actions)
                    .ensureParams()
                    .setParams(actionParams)
                    .setDeprecatedObjectCallback(new ApiRequest.JsonObjectCallback() {
                        @Override
                        public void onJsonObjectReady(boolean success, JSONObject response) {
                            if (!success || response == null) {
                                inFlightIds.removeAll(ids);
                                return;
                            }

                            // Rows are marked synced only after a successful response, so a failed
                            // upload leaves them pending for the next push.
                            UserActionStore.markSynced(ids);
                            inFlightIds.removeAll(ids);

                            if (response.has("rank")) {
                                saveUserStats(response.optJSONObject("rank"));
                            }

                            if (callback != null) {
                                JSONArray arr = response.optJSONArray("request");
                                // A result is reported only when the server echoes exactly one
                                // request entry; any other shape gives (null, null).
                                if (arr != null && arr.length() == 1) {
                                    JSONObject payloadResponse = arr.optJSONObject(0);
                                    callback.onResult(!payloadResponse.has("error"), payloadResponse.optString("info"));
                                } else {
                                    callback.onResult(null, null);
                                }
                            }
                        }
                    }).execute();

        } catch (JSONException e) {
            // A JSON error in any row means nothing is sent and no rows are marked synced.
            Logger.error("com.selbero.azimov.game.GameApi", "Error when building the game actions JSON payload", e);
            inFlightIds.removeAll(ids);
        } finally {
            // The cursor is fully read before execute is called, so closing it here does not
            // affect the request.
            closeCursor(cursor);
        }
    }

    private void closeCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {
            Logger.error("com.selbero.azimov.game.GameApi", "syncGameUserActions close", e);
        }
    }

    /**
     * Get a Game Action by its key
     */
    public GameAction getAction(String key) {
        if (actionsByKey == null) {
            // getSections fills actionsByKey only from the stored copy or a later response, so the
            // map may still be null here.
            getSections();
        }
        // ensure non null on repeat calls
        if (actionsByKey == null) {
            actionsByKey = new HashMap<>();
        }

        return actionsByKey.get(key);
    }
}
