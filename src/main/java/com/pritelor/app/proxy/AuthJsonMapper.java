/*
 * Converts between the JSON of the authentication call and Java objects. createAuthRequest builds
 * the outgoing credentials body, and parseAuthResponse maps the reply onto AuthResponse with Gson.
 * Both log failures at debug level instead of throwing.
 */
package com.pritelor.app.proxy;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selbero.azimov.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthJsonMapper {

    private static final String TAG = "b";

    public JSONObject createAuthRequest(String username, String password) {
        JSONObject result = new JSONObject();
        try {
            result.put("username", username);
            result.put("password", password);
        } catch (JSONException e) {
            Logger.debug(TAG, "createAuthRequestJson: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns null both for a null input and for JSON that Gson rejects, so callers cannot tell
     * the two cases apart.
     */
    public AuthResponse parseAuthResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonObject.toString(), AuthResponse.class);
            } catch (JsonSyntaxException e) {
                Logger.debug(TAG, "parseAuthResponse: " + e.getMessage());
            }
        }
        return null;
    }
}
