package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.StorageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with the social network identity that the social profile sync stored
 * (Sync_social_network_id, as "fb:::id" or "li:::id", and its e-mail). With a signed-in user the
 * request adds the identity to that account instead. It shows no message of its own: the outcome
 * goes to the callback, on the main thread.
 */
public class SyncLoginHelper extends SyncLoginRequest {

    private SyncLoginHelper(LoginCallback callback) {
        super(callback);
        this.silent = true;
    }

    public static void login(LoginCallback callback) {
        RequestQueue.enqueue(new SyncLoginHelper(callback));
    }

    @Override
    protected Map<String, Object> buildPostValues() {
        PreferenceStore prefs = GlobalPreferences.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("sso_id", prefs.getStringValue("Sync_social_network_id", ""));
        params.put("email", prefs.getStringValue("Sync_social_network_email", ""));
        params.put("pid", StorageUtils.getCurrentPid());
        return params;
    }
}
