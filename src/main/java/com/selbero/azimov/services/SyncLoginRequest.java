/*
 * Sends a login to the sync backend as a queued RemoteRequest and applies a successful reply to
 * the app's user state. buildBody turns the overridable post values, plus any push token, into a
 * JSON body. getUrl picks the authenticate or add-identity endpoint depending on whether the pid
 * already has a sync token. On success, handleResponse calls handleLoginResponse, which updates
 * SyncManager, push tags, analytics, per-pid prefs and session listeners, and only then reports
 * the result. Failures are reported through showResult or notifyFailure, both of which run on the
 * main thread, dismiss any progress dialog and call the callback.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.pritelor.config.Strings;
import com.pritelor.core.product.AppInfoProvider;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.Account;
import com.pritelor.core.sync.Role;
import com.pritelor.core.sync.SyncManager;
import com.pritelor.core.sync.SyncSnapshot;
import com.pritelor.core.sync.TokenAccount;
import com.pritelor.core.sync.UserInfo;
import com.pritelor.core.sync.UserProfile;
import com.pritelor.push.PushManager;
import com.pritelor.session.SessionService;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.dialogs.AlertDialogFragment.Builder;
import com.selbero.azimov.events.DialogAttachEvent;
import com.selbero.azimov.permission.PermissionChangeNotifier;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncLoginRequest extends RemoteRequest {

    /**
     * onResult receives the server's error_code as responseCode, or 0 from reportResult. onFailure
     * is used for failures other than HTTP 401.
     */
    public interface LoginCallback {
        public void onResult(boolean loggedIn, int responseCode);

        public void onFailure();
    }

    protected String username;
    protected String password;
    /**
     * When true, no progress dialog, toast or alert is shown, but the callback is still called.
     */
    protected boolean silent;
    /**
     * Set by subclasses when they send merge_ids, so that updateAuthState treats the reply as an
     * identity addition.
     */
    protected boolean mergeRequested = false;
    protected final Context context = Controller.getAppContext();
    protected LoginCallback callback;
    protected SharedPreferences prefs;

    /**
     * Only the non-silent username/password constructor sets this. Both result paths dismiss it
     * when it is non-null.
     */
    private androidx.fragment.app.DialogFragment progressDialog;

    /**
     * Leaves username and password null and silent false, so subclasses that use this constructor
     * supply their own post values.
     */
    public SyncLoginRequest(LoginCallback callback) {
        this.callback = callback;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Static method that can be called to execute a login function
     *
     * @param context
     * @param callback
     * @param user
     * @param pass
     */
    public static void login(Context context, LoginCallback callback, String user, String pass,
            Boolean silent) {

        // When offline, nothing is queued and the callback is never called; only a non-silent call
        // shows a toast. silent is unboxed, so it must not be null.
        if (NetworkUtils.isConnected()) {
            RequestQueue.enqueue(new SyncLoginRequest(context, callback, user, pass, silent));
        } else {
            if (!silent) {
                MessageFactory.createToast()
                        .setTextResId(R.string.internet_connection_error)
                        .show();
            }
        }
    }

    /**
     * The loading dialog appears when the request is built, before it is queued or run.
     */
    public SyncLoginRequest(Context context, LoginCallback callback, String user, String pass, boolean silent) {
        this(callback);
        this.username = user;
        this.password = pass;
        this.silent = silent;

        if (!silent) {
            progressDialog = DialogHelper.showLoadingDialog();
        }
    }

    @Override
    public String getUrl() {
        // A missing token also reads as "", which leads to live_authenticate. This reads the
        // inherited pid as it stands when getUrl is called.
        if (TextUtils.isEmpty(SyncUserPrefs.getSyncToken(pid))) {
            return ApiEndpoint.live_authenticate.getUrl();
        } else {
            return ApiEndpoint.add_identity.getUrl();
        }
    }

    @Override
    protected Object buildBody() throws IOException {
        // The push token is added after the subclass values, so it overwrites any parameter that
        // uses the same key.
        Map<String, Object> params = buildPostValues();
        PushManager pushManager = Product.getInstance().getComponent(PushManager.class);
        if (pushManager != null) {
            String pushToken = pushManager.getRegistration()
                    .getToken();
            if (pushToken != null) {
                params.put(pushManager.getRegistration()
                        .getTokenKey(), pushToken);
            }
        }

        JSONObject json = new JSONObject();
        try {
            // A JSONException stops the copy partway through, and the body is still sent with the
            // entries copied so far.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                json.put(param.getKey(), param.getValue());
            }
        } catch (JSONException e) {
            Logger.error("SyncLoginRequest", "onWrite", e);
        }

        return json.toString();
    }

    protected Map<String, Object> buildPostValues() {
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("user", username);
        params.put("pass", password);
        // The base class sends the current pid taken from StorageUtils, not the inherited pid
        // field.
        params.put("pid", StorageUtils.getCurrentPid());
        return params;
    }

    @Override
    protected void handleResponse(HttpURLConnection connection) throws IOException {

        String error = getError();

        if (TextUtils.isEmpty(error)) {
            String content = readBody(connection);
            Logger.debug("SyncLoginRequest", "onRead: response received");

            try {
                JSONObject json = new JSONObject(content);
                // A reply that parses but carries error_code is reported as a failure, with that
                // code passed as responseCode, and no state or username is stored.
                if (json.has("error_code")) {
                    // attempt to login failed
                    showResult(false, null, json.getInt("error_code"));
                } else {

                    // store the username
                    if (AppUtil.isNotEmpty(username)) {
                        GlobalPreferences.getInstance().putStringValue(
                                "Sync_username",
                                username);
                    }

                    // State is updated before the result is reported, so the callback sees the new
                    // user. A JSONException thrown inside, for example when user.id is missing,
                    // falls into the catch below and is reported as a failure after the attendee
                    // group code has already been set.
                    handleLoginResponse(json, pid, connection);
                    onSyncResult(true, json);
                }
            } catch (JSONException e) {
                Logger.debug("SyncLoginRequest", "onRead: " + e.getMessage());
                reportResult(false);
            }
        } else {
            try {
                // The error body is parsed only to log its message. If it does not parse, the raw
                // text is logged instead.
                JSONObject jsonError = new JSONObject(error);
                Log.i("SyncLoginRequest", "failed=" + jsonError.getString("message"));
            } catch (JSONException e) {
                Logger.debug("SyncLoginRequest", "Sync.LoginRequest(): " + e.getMessage());
                Log.i("SyncLoginRequest", "failed=" + error);
            }

            reportResult(false);
        }
    }

    /**
     * Hook for subclasses that need the successful reply. In this class it is only called with
     * true.
     */
    protected void onSyncResult(boolean isSuccessful, JSONObject json) {
        reportResult(isSuccessful);
    }

    /**
     * Each roles_map entry becomes Role(key, value), so {"a":"b"} gives Role("a","b"). If
     * roles_map is missing, or any value is not a string, an empty list is returned and any roles
     * read so far are dropped.
     */
    private static List<Role> parseRoles(JSONObject json) {
        try {
            List<Role> roles = new ArrayList<>();
            JSONObject rolesJson = json.getJSONObject("roles_map");
            Iterator<String> iterator = rolesJson.keys();
            while (iterator.hasNext()) {
                String k = iterator.next();
                String v = rolesJson.getString(k);
                roles.add(new Role(k, v));
            }
            return roles;

        } catch (JSONException e) {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.makeRoles(): " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Returns null when UserProfile rejects the JSON, and that null is still passed on to
     * SyncManager.
     */
    static UserInfo parseUser(JSONObject json) {
        try {
            return new UserProfile(json);
        } catch (JSONException e) {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.makeUser(): " + e.getMessage());
            return null;
        }
    }

    /**
     * "roles" holds a JSON array inside a string, and each entry becomes a role tag. Each entry in
     * user.ua_tags is added with a prefix, so "vip" becomes "ua_tag/vip". If "roles" is missing,
     * the exception also skips the ua_tags.
     */
    private static void addPushServiceTags(JSONObject json) {
        try {
            TagManager tm = Product.getInstance().getComponent(TagManager.class);
            String rolesJson = json.getString("roles");
            if (AppUtil.isNotEmpty(rolesJson)) {
                JSONArray roles = new JSONArray(rolesJson);
                for (int i = 0; i < roles.length(); i++) {
                    tm.setRoleTag(roles.getString(i));
                }
            }
            JSONObject userJson = json.getJSONObject("user");
            if (userJson != null) {
                JSONArray uaTags = userJson.optJSONArray("ua_tags");
                if (uaTags != null) {
                    for (int i = 0; i < uaTags.length(); i++) {
                        String tag = "ua_tag/" + uaTags.getString(i);
                        tm.addTag(tag);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.addPushServiceTags(): " + e.getMessage());
        }
    }

    /**
     * user.profile.data must be present; otherwise the exception fires before anything is saved.
     * share_my_schedule "1" means enabled, profile_visible "0" means hidden, and a missing
     * top_filter is stored as -1. The share-schedule and opt-out flags are written under the
     * current pid rather than the pid argument.
     */
    private static void saveInternalPrefs(JSONObject json, String pid) {
        try {
            JSONObject user = json.getJSONObject("user");
            JSONObject profile = user.getJSONObject("profile");
            JSONObject profileData = profile.getJSONObject("data");
            String permissions = json.optString("permissions");
            String gameRole = json.optString("game_role");
            boolean profileExists = profile.optBoolean("populated", false);
            boolean shareMySchedule = profileData.optString("share_my_schedule", "0").equals("1");
            boolean profileHidden = profileData.optString("profile_visible", "1").equals("0");
            int topFilter = profileData.optInt("top_filter", -1);
            String qrCode = profileData.optString("qr_code");
            String originalSerial = profileData.optString("original_serial");
            String pdString = profileData.toString();

            SyncUserPrefs.setUserPermissions(pid, permissions);
            SyncUserPrefs.setUserGameRole(pid, gameRole);
            SyncUserPrefs.setUserProfileExists(pid, profileExists);
            SyncUserPrefs.setShareMyScheduleEnabled(shareMySchedule);
            SyncUserPrefs.setTopFilter(pid, topFilter);
            SyncUserPrefs.setQrCode(pid, qrCode);
            SyncUserPrefs.setOriginalSerial(pid, originalSerial);
            SyncUserPrefs.setSyncUserData(
                    pid,
                    pdString);

            boolean isOptedOut;
            // Without an adapter, the server's visibility is stored locally. With one, the local
            // guest state wins and the server is changed to match it; for example, a guest whose
            // profile_visible is "1" gets makeProfileHidden.
            if (Product.getInstance().createAdapter() == null) {
                isOptedOut = profileHidden;
                SyncUserPrefs.setAttendeeListOptOut(isOptedOut);
            } else {
                isOptedOut = AttendeeApi.getInstance().isGuest();
                if (profileHidden != isOptedOut) {
                    if (isOptedOut) {
                        AttendeeApi.getInstance().makeProfileHidden(Controller.getAppContext(), null);
                    } else {
                        AttendeeApi.getInstance().makeProfileVisible(null);
                    }
                }
            }

        } catch (JSONException e) {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.saveInternalPrefs(): " + e.getMessage());
        }
    }

    void handleLoginResponse(JSONObject json, String pid, HttpURLConnection conn) throws JSONException {

        if (json != null) {
            // Captured before any state changes, so a first login posts a new-user update.
            boolean isNewUser = !AttendeeApi.getInstance().isLoggedIn();
            Product.getInstance()
                    .getComponent(AppInfoProvider.class)
                    .setAttendeeGroupCode(json.optString("attendee_group_code", ""));

            SyncManager syncManager = Product.getInstance().getComponent(SyncManager.class);
            UserInfo userInfo = parseUser(json);
            List<Account> identities = getExtraIdentities();
            // The token account is built from the whole reply and stamped with the current time.
            // It is appended after any identities the subclass supplies.
            identities.add(new TokenAccount(json, System.currentTimeMillis()));;
            List<Role> roles = parseRoles(json);
            long userId = json.getJSONObject("user").getLong("id");
            // A user the manager already knows is updated piece by piece, while an unknown user
            // gets a whole new state.
            if (syncManager.getStateFor(userId) != null) {
                syncManager.updateProfile(userId, userInfo);
                syncManager.updateAccounts(userId, pid, identities);
                syncManager.updateItems(userId, pid, roles);
            } else {
                syncManager.replaceState(userId, pid, userInfo, roles, identities);
            }

            addPushServiceTags(json);
            Product.getInstance().getAnalytics().refresh();

            // getUserPermissions reads the current pid, but saveInternalPrefs writes to the pid
            // argument, so only changes under the current pid are detected.
            List<String> existingPermissions = SyncUserPrefs.getUserPermissions();

            saveInternalPrefs(json, pid);

            List<String> newPermissions = SyncUserPrefs.getUserPermissions();

            // if we have changed permissions notify the listeners that we changed permissions
            if (!newPermissions.equals(existingPermissions)) {
                new PermissionChangeNotifier().notifyChanged(true);
            }
            notifyLoginComplete(syncManager.getState(), conn, isNewUser);
        }

        // if we have a X-Session-Info then store it
        String sessionInfo = conn.getHeaderField("X-Session-Info");
        if (AppUtil.isNotEmpty(sessionInfo)) {
            NetworkUtils.saveSessionInfo(sessionInfo);
        }
    }

    protected List<Account> getExtraIdentities() {
        return new ArrayList<>();
    }

    private void notifyLoginComplete(SyncSnapshot state, HttpURLConnection conn, boolean isNewUser) {
        SessionService service = Product.getInstance().getComponent(SessionService.class);
        updateAuthState(state, conn, service);
        // User updates are posted even when the state is null. Item updates are posted only for a
        // non-null state, and the new-user marker only on a first login.
        service.getUserUpdates()
                .post(state);
        if (state != null) {
            service.getItemUpdates()
                    .post(state.getItems());
        }
        if (isNewUser) {
            service.getNewUserUpdates()
                    .post(new ResultMarker(), r -> r);
        }
    }

    private void updateAuthState(SyncSnapshot state, HttpURLConnection conn,
            SessionService service) {
        String addIdentitySpec = Uri.parse(ApiEndpoint.add_identity.getUrl())
                .getPath();
        String reqPath = conn.getURL()
                .getPath();
        // Paths are compared so that only the endpoint matters, not the host or query. A
        // live_authenticate request that sent merge_ids also counts as adding an identity.
        boolean isAddIdentity = addIdentitySpec.equals(reqPath) || mergeRequested;
        if (state != null && isAddIdentity) {
            service.getIdentityUpdates()
                    .post(state);
        }
    }

    @Override
    protected void onComplete(boolean success) {

        // HTTP 401 is reported through reportResult, which shows an alert unless silent and passes
        // responseCode 0. Other failures call onFailure with no message. Success is ignored here,
        // because handleResponse already reports it.
        if (!success) {
            if (getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                reportResult(false);
            } else {
                notifyFailure();
            }
        }
    }

    protected void reportResult(final boolean success) {
        showResult(success, null, 0);
    }

    protected void showResult(final boolean success, final String message, final int responseCode) {
        // Dialogs and toasts are handled on the main thread, and the callback runs there as well.
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (!silent) {
                    String tip = message;
                    // Every caller in this class passes a null message, so the default success
                    // text or the generic error text is used.
                    if (tip == null) {
                        if (success) {
                            tip = context.getString(R.string.Login_successful);
                        } else {
                            tip = Strings.loginErrorGenericMessage();
                        }
                    }

                    if (success) {
                        MessageFactory.createToast()
                                .setText(tip)
                                .show();
                    } else {
                        Builder builder = new Builder()
                                .setMessage(tip)
                                .setPositiveRes(R.string.ok);
                        AlertDialogFragment fragment = new AlertDialogFragment();
                        fragment.setArguments(builder.build());
                        // The alert is not shown directly. It is posted as a DialogAttachEvent
                        // tagged "alert".
                        com.selbero.azimov.model2.logging.Logger.post(new DialogAttachEvent(fragment, "alert"));
                    }
                }

                // Runs after the UI is handled, and also when silent.
                callback.onResult(success, responseCode);
            }
        });
    }

    /**
     * Shows no message even when not silent; it only dismisses the dialog and calls onFailure on
     * the main thread.
     */
    protected void notifyFailure() {
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                callback.onFailure();
            }
        });
    }
}
