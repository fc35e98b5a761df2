/*
 * Logs in through an external single-sign-on provider by reusing the sync login flow, with only
 * the posted values, identities and result reporting changed. loginWithProvider queues the
 * request. buildPostValues either authenticates from scratch with the provider id and token, or,
 * when a sync token already exists for the current pid, sends that token and asks the server to
 * merge the provider identity. Results go straight to the callback without the base class's
 * dialogs or main-thread hop. getExtraIdentities adds the stored provider credentials to the
 * identities saved after a successful login.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.Account;
import com.pritelor.core.sync.AuthAccount;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoAuthRequest extends SyncLoginRequest {

    private final String providerId;

    /**
     * The provider id is written to external prefs only when no id is stored yet, so the first
     * provider seen keeps that key.
     */
    private SsoAuthRequest(String providerId, LoginCallback callback) {
        super(callback);
        this.providerId = providerId;
        PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();
        if (!prefs.hasKey("external_provider_id")) {
            prefs.putStringValue("external_provider_id", this.providerId);
        }
    }

    /**
     * Unlike login, this queues the request without checking connectivity first.
     */
    public static void loginWithProvider(String provider, LoginCallback callback) {
        RequestQueue.enqueue(new SsoAuthRequest(provider, callback));
    }

    @Override
    protected Map<String, Object> buildPostValues() {
        Map<String, Object> params = new HashMap<>();
        String token = Product.getInstance().getExternalToken();

        // Also updates the inherited pid that getUrl and handleLoginResponse use.
        pid = StorageUtils.getCurrentPid();
        String syncToken = SyncUserPrefs.getSyncToken(pid);
        // Joins the provider and external user id, so provider "p" with user "42" gives "p:::42".
        String ssoId = providerId + ":::" + getLoginKey();
        // An empty token means a first login, which matches getUrl choosing live_authenticate.
        // Otherwise getUrl chooses add_identity and the else branch sends the existing session
        // token.
        if (TextUtils.isEmpty(syncToken)) {
            params.put("sso_id", ssoId);
            params.put("sso_token", token);
            params.put("pid", pid);
            // A saved social network id is merged only outside the signup flow and when account
            // merging is enabled. Setting mergeRequested makes updateAuthState post an identity
            // update even though the URL is live_authenticate.
            if (!AttendeeApi.getInstance().isSignupFlow()) {
                String socialNetworkId = GlobalPreferences.getInstance()
                        .getStringValue("Sync_social_network_id", "");
                if (!TextUtils.isEmpty(socialNetworkId) && AppSettings.isSocialAccountMergeEnabled()) {
                    try {
                        JSONObject json = new JSONObject();
                        // The social network id is used as both the key and the value of the merge
                        // entry.
                        json.put(socialNetworkId, socialNetworkId);
                        params.put("merge_ids", json.toString());
                        mergeRequested = true;
                    } catch (JSONException e) {
                        Logger.error("XomoAuthRequest", "getPostValues", e);
                    }
                }
            }
        } else {
            params.put("token", syncToken);
            try {
                JSONObject json = new JSONObject();
                // The merge entry maps the joined provider id to the provider token, so the server
                // attaches this SSO identity to the logged-in user.
                json.put(ssoId, token);
                params.put("merge_ids", json.toString());
                mergeRequested = true;
            } catch (JSONException e) {
                Logger.error("XomoAuthRequest", "getPostValues", e);
            }
        }

        return params;
    }

    protected String getLoginKey() {
        return Product.getInstance().getExternalUserId();
    }

    @Override
    protected void showResult(boolean success, String message, int responseCode) {
        callback.onResult(success, responseCode);
    }

    @Override
    protected void notifyFailure() {
        // There is nothing to dismiss here, because this request is built through the
        // callback-only constructor, which never creates a progress dialog.
        callback.onFailure();
    }

    @Override
    protected List<Account> getExtraIdentities() {
        List<Account> accounts = super.getExtraIdentities();
        PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();
        String uid = prefs.getStringValue("external_user_id", "");
        String token = prefs.getStringValue("external_token", "");
        String refreshToken = prefs.getStringValue("external_refresh_token", "");
        long expires = prefs.getLongValue("external_token_expires", 0L);
        accounts.add(new AuthAccount(providerId, uid, token, refreshToken, expires));
        return accounts;
    }
}
