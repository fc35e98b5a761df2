package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.AppInfoProvider;
import com.pritelor.core.product.DeviceInfo;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User preferences store, wrapper for some methods needed for
 * authentication.
 *
 */
public class SyncUserPrefs {



    /**
     * User permissions of the current pid, stored as a JSON object whose keys
     * are the permissions and whose values are 1 when granted.
     *
     * @return
     *         The granted permission keys.
     *         <br>
     *         An empty list if none or if the stored value can't be parsed.
     */
    public static List<String> getUserPermissions() {

        // A missing value defaults to "{}", which parses to an empty object and so yields an empty
        // list without logging an error.
        final String json = getPrefs(StorageUtils.getCurrentPid()).getStringValue(
                "Sync_user_permissions",
                "{}");

	//we need to check if the permission json is set to []
        if (!TextUtils.equals(json, "[]")) {
            // new JSONObject("[]") would throw, so an empty array is skipped before parsing and
            // falls through to the empty list without an error log.
            try {
                JSONObject jsonRoleObject = new JSONObject(json);
                // Sized for every key, but only keys granted with value 1 are added.
                List<String> permissionList = new ArrayList<String>(jsonRoleObject.length());
                Iterator<String> keys = jsonRoleObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // optInt gives 0 for missing or non-numeric values, so those keys count as not
                    // granted. For example, {"edit":1,"view":0} yields ["edit"].
                    int value = jsonRoleObject.optInt(key);
                    if (value == 1) {
                        permissionList.add(key);
                    }
                }

                // The list order follows the key iteration order, and handleLoginResponse compares
                // two of these lists with equals, which is order-sensitive.
                return permissionList;
            } catch (JSONException e) {
                Logger.error("Sync", "Error parsing auth permission", e);
            }
        }

        // Reached for "[]" and for unparseable content. The returned list is immutable, so callers
        // must not add to it.
        return Collections.emptyList();
    }

    /**
     * Set user permissions scoped on pid
     * @param pid
     * @param permissions
     */
    public static void setUserPermissions(String pid, String permissions) {
        // Stored as given, without parsing; a malformed value shows up only later, as an empty
        // list from getUserPermissions.
        getPrefs(pid).putStringValue("Sync_user_permissions", permissions);
    }

    /**
     * Deprecated; reads the stored role array of the current pid
     * @return
     */
    @Deprecated
    public static List<String> getUserRoles() {

        // Defaults to "[]" so a missing value parses to an empty list.
        final String json = getPrefs(StorageUtils.getCurrentPid()).getStringValue("Sync_user_roles",
                "[]");

        try {
            JSONArray jsonRoleArray = new JSONArray(json);
            List<String> permissionList = new ArrayList<String>(jsonRoleArray.length());
            for (int i = 0; i < jsonRoleArray.length(); ++i) {
                // One element that cannot be read throws and discards the whole list, not just
                // that element.
                permissionList.add(jsonRoleArray.getString(i));
            }

            return permissionList;
        } catch (JSONException e) {
            Logger.warn("Sync", "Error parsing auth permission", e);
        }

        return Collections.emptyList();
    }

    /**
     * Get game role for the current pid
     * @return
     */
    public static String getUserGameRole() {
        // Empty string when no role has been stored.
        final String role = getPrefs(StorageUtils.getCurrentPid()).getStringValue(
                "Sync_user_game_role",
                "");
        return role;
    }

    /**
     * Set game role for pid
     * @param pid
     * @param role
     */
    public static void setUserGameRole(String pid, String role) {
        getPrefs(pid).putStringValue("Sync_user_game_role", role);
    }

    /**
     * Check to see if a user role is present
     *
     * @param userRole
     * @return
     */
    public static boolean hasUserRole(String userRole) {
        // A null role never matches.
        if (userRole == null) {
            return false;
        }

        // Checks the role array, not the permission map, and compares case-insensitively.
        List<String> roles = getUserRoles();
        for (String role : roles) {
            if (role.equalsIgnoreCase(userRole)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get external token
     * @return
     */
    public static String getExternalToken() {
        // Depending on configuration, this store is either global or belongs to the current pid.
        return getExternalPrefs().getStringValue("external_token", "");
    }


    /**
     * Get Sync token for pid
     * @param pid
     * @return
     */
    public static String getSyncToken(String pid) {
        return getPrefs(pid).getStringValue("Sync_token", "");
    }


    /**
     * Get Sync token of default
     * @return
     */
    public static String getDefaultSyncToken() {
        // Passes an empty pid rather than the current one.
        return getSyncToken("");
    }

    /**
     * Clear sync token for pid
     * @param pid
     */
    public static void clearSyncToken(String pid) {
        // The key is removed rather than emptied, so hasSyncToken returns false afterwards.
        getPrefs(pid).removeKey("Sync_token");
    }

    /**
     * Sync token expires
     * @param ctx Context can be null
     * @return
     */
    @Deprecated
    public static long getSyncTokenExpires(Context ctx) {
        // ctx is ignored.
        return getSyncTokenExpires("");
    }

    /**
     * Sync token expires for pid
     * @param pid
     * @return
     */
    public static long getSyncTokenExpires(String pid) {
        // 0 when no expiry has been stored.
        return getPrefs(pid).getLongValue("Sync_token_expires", 0L);
    }

    /**
     * Get Sync Refresh token for pid
     * @param pid
     * @return
     */
    public static String getRefreshToken(String pid) {
        return getPrefs(pid).getStringValue("Sync_refresh_token", "");
    }

    /**
     * Has user has a Sync token for pid
     * @param pid
     * @return
     */
    public static boolean hasSyncToken(String pid) {
        // True even when the stored token is empty. getUrl checks for emptiness instead.
        return getPrefs(pid).hasKey("Sync_token");
    }


    /**
     * Has user has a Sync token default pid
     * @return
     */
    public static boolean hasDefaultSyncToken() {
        // Uses the current pid, unlike getDefaultSyncToken, which passes an empty pid.
        return getPrefs(StorageUtils.getCurrentPid()).hasKey("Sync_token");
    }

    /**
     * Get Sync user id for pid
     * @param pid
     * @return
     */
    public static long getUserId(String pid) {
        // -1 when no user id has been stored.
        return getPrefs(pid).getLongValue("Sync_user_id", -1L);
    }


    /**
     * Get original serial for pid
     * @param pid
     * @return
     */
    public static String getOriginalSerial(String pid) {

        // Defaults to null, unlike the other string getters here, which default to "".
        return getPrefs(pid).getStringValue("Sync_original_serial", null);
    }

    /**
     * Check to see if it has a user profile for pid
     * @param pid
     * @return
     */
    public static boolean hasUserProfile(String pid) {
        return getPrefs(pid).getBooleanValue(
                "Sync_user_profile_exists", false);
    }

    /**
     * Mark user profile exists for pid
     * @param pid
     */
    public static void markUserProfileExists(String pid) {
        getPrefs(pid).putBooleanValue("Sync_user_profile_exists", true);
    }

    /**
     * Set user profile exists for pid
     * @param pid
     * @param value
     */
    public static void setUserProfileExists(String pid, boolean value) {
        getPrefs(pid).putBooleanValue("Sync_user_profile_exists", value);
    }


    /**
     * Get top filter of current pid
     * @return
     */
    public static int getTopFilter() {
        // -1 when unset, the same default saveInternalPrefs uses.
        return getPrefs(StorageUtils.getCurrentPid()).getIntValue(
                "top_filter", -1);
    }

    /**
     * Set top filter of current pid
     * @param pid
     * @param topFilter
     */
    public static void setTopFilter(String pid, int topFilter) {
        // Writes under the given pid, not the current one.
        getPrefs(pid).putIntValue(
                "top_filter", topFilter);
    }

    /**
     * Check to see if share my schedule is enabled
     *
     * @return
     *         <code>true</code> is the share my schedule should be display
     */
    public static boolean isShareMyScheduleEnabled() {
        // Always the current pid. There is no pid-scoped variant.
        return getPrefs(StorageUtils.getCurrentPid())
                .getBooleanValue("Sync_user_share_my_schedule_enabled", false);
    }



    /**
     * Set share my schedule
     * @param value
     */
    public static void setShareMyScheduleEnabled(boolean value) {
        // Always writes under the current pid, even when saveInternalPrefs is handling another
        // pid.
        getPrefs(
                StorageUtils.getCurrentPid())
                .putBooleanValue("Sync_user_share_my_schedule_enabled", value);
    }


    /**
     * Check to see if the user is requesting to be opted out of being in the attendee list
     * @return
     */
    public static boolean isAttendeeListOptOut() {
        // Always the current pid.
        return getPrefs(StorageUtils.getCurrentPid()).getBooleanValue(
                "Sync_user_attendee_list_opt_out", false);
    }


    /**
     * Set user attendee opt out current pid
     * @param value
     */
    public static void setAttendeeListOptOut(boolean value) {
        // Always writes under the current pid.
        getPrefs(
                StorageUtils.getCurrentPid()).putBooleanValue("Sync_user_attendee_list_opt_out", value);
    }

    /**
     * Set the original serial for pid
     * @param pid
     * @param originalSerial
     * @return
     */
    public static boolean setOriginalSerial(String pid, String originalSerial) {
        getPrefs(pid).putStringValue("Sync_original_serial", originalSerial);
        // Always returns true.
        return true;
    }



    /**
     * Get the preferences for the current active pid
     * @return
     */
    public static PreferenceStore getSyncPrefs() {
        return getPrefs(StorageUtils.getCurrentPid());
    }

    /**
     * Get the preference store for a pid
     *
     * @param pid can be multi or single pid
     * @return
     */
    public static PreferenceStore getPrefs(final String pid) {

        // One resource flag decides for every call. When multi-profile is off, the pid is ignored
        // and all pids share the global store.
        Context context = Controller.getAppContext();
        if (context.getResources().getBoolean(
                R.bool.CONFIG_attendee_multi_profile)) {
            return Preferences.getForProfile(
                    context,
                    pid);
        } else {
            return GlobalPreferences.getInstance();
        }
    }

    public static PreferenceStore getExternalPrefs() {
        Context ctxt = Controller.getAppContext();
        // Controlled by a separate flag from the one getPrefs uses. When scoped, the store is
        // always the current pid's, never a passed pid's.
        if (ctxt.getResources().getBoolean(R.bool.CONFIG_attendee_multi_external_account)) {
            return Preferences.getForProfile(ctxt, StorageUtils.getCurrentPid());
        } else {
            return GlobalPreferences.getInstance();
        }
    }

    public static String getExternalUserId() {
        return getExternalPrefs().getStringValue("external_user_id", "");
    }

    public static boolean hasExternalUserId() {
        // True if the key exists, even when getExternalUserId would return "".
        return getExternalPrefs().hasKey("external_user_id");
    }


    /**
     * Logout user for current pid
     *
     * @param ctx non-null context get resources
     */
    public static void logout(Context ctx) {
        // Only the current pid's sync token is removed here.
        SyncUserPrefs.clearSyncToken(StorageUtils.getCurrentPid());
        Preferences.clearCache();
        Preferences.clearProfiles();

        // reset the external account values
        PreferenceStore prefs = getExternalPrefs();
        // These keys are removed from whichever store getExternalPrefs resolves to, global or
        // current pid.
        prefs.removeKey("external_username");
        prefs.removeKey("external_password");
        prefs.removeKey("external_user_id");
        prefs.removeKey("external_user_key");
        prefs.removeKey("external_token");
        prefs.removeKey("external_user_profile_email");
        prefs.removeKey("external_user_profile_name");
        prefs.removeKey("external_user_picture_url");

        // The global store is wiped only when login is required at app start and settings do not
        // keep preferences. Otherwise only the social network keys are removed.
        if (!AppSettings.keepsPreferencesOnLogout() && ctx.getResources().getBoolean(R.bool.needs_login_on_app_start)) {
            // keep the terms of service acceptance across the reset
            boolean tosAccepted = GlobalPreferences
                    .getInstance()
                    .getBooleanValue(
                            "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
                            false);
            // The device snapshot is taken before the wipe so its cluster group can be restored
            // afterwards.
            AppInfoProvider infoProvider = Product.getInstance().getComponent(AppInfoProvider.class);
            DeviceInfo info = infoProvider.getSnapshot();

            // commit is synchronous, so the clear has finished before the instance is reset and
            // the values are written back.
            GlobalPreferences.getInstance()
                    .getPreferences()
                    .edit()
                    .clear()
                    .commit();

            GlobalPreferences.resetInstance();

            // Uses the value read before the clear. Reading it now would always give false.
            GlobalPreferences.getInstance().putBooleanValue(
                    "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
                    tosAccepted);
            // Puts back the cluster group captured before the wipe.
            infoProvider.setClusterGroup(info.getClusterGroup());
        } else {
            // SsoAuthRequest reads Sync_social_network_id to build merge_ids, so removing it stops
            // a later merge.
            GlobalPreferences.getInstance().removeKey("Sync_social_network_id");
            GlobalPreferences.getInstance().removeKey("Sync_social_network_email");
        }
    }




    /**
     * Get a value of the Sync User Data for the current pid
     *
     * @param key key in the user data
     * @return
     */
    public static String getUserData(String key) {
        // Missing data defaults to "{}". Unparseable data or a missing key gives "".
        String data =
                getSyncPrefs().getStringValue("Sync_user_data", "{}");
        String value = "";
        try {
            value = new JSONObject(data).optString(key);
        } catch (JSONException e) {
            Logger.warn("Sync", "getUserData", e);
        }
        return value;
    }

    /**
     * Put user data key/value for the current pid
     * @param key
     * @param value
     */
    public static synchronized void putUserData(String key, String value) {
        // Reads, modifies and rewrites the whole JSON blob. If the stored blob cannot be parsed,
        // nothing is written.
        String data = getSyncPrefs().getStringValue("Sync_user_data", "{}");
        try {
            JSONObject jo = new JSONObject(data);
            jo.put(key, value);
            // Resolves the current pid's store again for the write.
            getSyncPrefs().putStringValue(
                    "Sync_user_data",
                    jo.toString());
        } catch (JSONException e) {
            Logger.warn("Sync", "setUserData", e);
        }
    }


    /**
     * Set Sync user data for a given pid
     * @param pid
     * @param value
     */
    public static void setSyncUserData(String pid,String value) {
        // Replaces the whole blob. saveInternalPrefs passes the profile data object here.
        getPrefs(pid).putStringValue(
                "Sync_user_data",
                value);
    }
    /**
     * Get QR Code for the pid
     * @return
     */
    public static String getQrCode() {
        // Reads the current pid, although setQrCode takes a pid.
        return getSyncPrefs().getStringValue("pref_qr_code", "");
    }

    /**
     * Set Qr Code for pid
     * @param pid
     * @param qrCode
     */
    public static void setQrCode(String pid, String qrCode) {
        getPrefs(pid).putStringValue("pref_qr_code", qrCode);
    }


    /**
     * Get external auth token from preferences
     * @return
     */
    public static String getExternalAuthToken() {
        // Reads the same key as getExternalToken.
        return getExternalPrefs().getStringValue("external_token", "");
    }

    public static long getExternalTokenExpires() {
        return getExternalPrefs().getLongValue("external_token_expires", 0L);
    }

    public static boolean hasExternalToken(){
        String token = getExternalAuthToken();
        // True only for a non-empty token, unlike the hasKey-based checks.
        return !TextUtils.isEmpty(token);
    }

}
