/*
 * Exchanges the stored refresh token and sync token for new credentials and reports the outcome to
 * an AuthFinishListener. start queues the request, and buildBody sends both tokens plus the push
 * token when the push component has one. When there is no error body, the reply JSON goes to
 * SyncLoginRequest.handleLoginResponse with empty callbacks and the listener gets true. An error
 * body or an unparseable reply gives false with error code 0, and onComplete adds a false report
 * carrying the response code when the request fails.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.product.Product;
import com.pritelor.push.PushManager;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.listeners.AuthFinishListener;
import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRefreshTokenRequest extends RemoteRequest {
    private AuthFinishListener listener;

    public static void start(Context context, AuthFinishListener listener) {
        RequestQueue.add(new SyncRefreshTokenRequest(context, listener));
    }

    public SyncRefreshTokenRequest(Context context, AuthFinishListener authFinishListener) {
        super(context);
        this.listener = authFinishListener;
    }

    @Override
    public String getUrl() {
        return ApiEndpoint.live_authenticate.getUrl();
    }

    @Override
    protected Object buildBody() throws IOException {
        HashMap<String, String> params = new HashMap<>(2);

        // Populate Prefs
        params.put("refresh", SyncUserPrefs.getRefreshToken(pid));
        params.put("token", SyncUserPrefs.getSyncToken(pid));

        // Add the push token, if the push component is available
        PushManager pushManager = Product.getInstance().getComponent(PushManager.class);
        if (pushManager != null) {
            String pushToken = pushManager.getRegistration().getToken();
            if (pushToken != null) {
                // The parameter name comes from the push registration, not from a fixed key.
                params.put(pushManager.getRegistration().getTokenKey(), pushToken);
            }
        }

        return params;
    }

    @Override
    protected void handleResponse(HttpURLConnection conn) throws IOException {
        // The error is checked before the body is read, so an error reply never reaches the login
        // handler.
        String errorBody = getError();
        if (TextUtils.isEmpty(errorBody)) {
            String responseBody = readBody(conn);

            try {
                JSONObject obj = new JSONObject(responseBody);

                // Handle the login response
                new SyncLoginRequest(new SyncLoginRequest.LoginCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode) {
                    }

                    @Override
                    public void onFailure() {
                    }

                }).handleLoginResponse(obj, pid, conn);

                // The listener hears true once handleLoginResponse returns.
                notifyFinish(true, 0);
            } catch (JSONException e) {
                Logger.error(SyncRefreshTokenRequest.class.getName(), "onRead", e);
                notifyFinish(false, 0);
            }
        } else {
            // Failure - populate error message
            String error;
            try {
                JSONObject errorObj = new JSONObject(errorBody);
                // The parsed message is only logged; the listener gets error code 0 on this path
                // either way.
                error = errorObj.getString("message");
                Logger.debug(SyncRefreshTokenRequest.class.getName(), "failed=" + error);
            } catch (JSONException e) {
                error = errorBody;
                Logger.debug(SyncRefreshTokenRequest.class.getName(), "failed=" + error);
            }

            notifyFinish(false, 0);
        }
    }

    @Override
    protected void onComplete(boolean success) {
        // A success is already reported from handleResponse, so only a failure is reported here.
        if (!success) {
            // The HTTP response code lets the caller detect a 401, which AuthenticatedJsonRequest
            // uses to open the login screen.
            notifyFinish(false, getResponseCode());
        }
    }

    protected void notifyFinish(boolean result, int errorCode) {
        // A null listener is allowed, and reports are then dropped.
        if (listener != null) {
            listener.onFinish(result, errorCode);
        }
    }
}
