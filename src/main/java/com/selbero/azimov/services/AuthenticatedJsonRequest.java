/*
 * Sends a JSON request only when a sync token exists, the device is online and the token has not
 * expired; an expired token is refreshed first. The token goes into the URL as a token query
 * parameter and into an Authorization-Token header. Each failure in execute reports false with a
 * null string to the listener.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.LoginActivity;
import com.selbero.azimov.interfaces.DatabaseUpdateCallback;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

@Deprecated
public class AuthenticatedJsonRequest extends JsonRequest {

    protected Context context;

    public AuthenticatedJsonRequest(Context ctx, String url, DatabaseUpdateCallback listener) {
        super(url, listener);
        this.context = ctx;
    }

    @Override
    public String getUrl() {
        // Uses '&' when the url already has a query and '?' otherwise. The token is read again on
        // each call, so a refreshed token is used.
        return url + (url.contains("?") ? "&" : "?") + "token=" + SyncUserPrefs.getSyncToken(pid);
    }

    @Override
    public void execute() {
        // First check whether the user is logged in
        String token = SyncUserPrefs.getSyncToken(pid);
        if (!TextUtils.isEmpty(token)) {
            if (NetworkUtils.isConnected()) {
                // Check whether the token we have is still valid
                long expiry = SyncUserPrefs.getSyncTokenExpires(context);
                if (System.currentTimeMillis() > expiry) {
                    // Refresh token
                    SyncRefreshTokenRequest.start(context, new com.selbero.azimov.listeners.AuthFinishListener() {

                        @Override
                        public void onFinish(boolean result, int errorCode) {
                            if (result) {
                                executeNow();
                            } else if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED && AppSettings.isLoginOnUnauthorizedEnabled()) {
                                // Start login activity
                                Intent loginIntent = new Intent(context, LoginActivity.class);
                                context.startActivity(loginIntent);
                                listener.onStringReady(false, null, true);
                            } else {
                                Logger.error("XomoApiStringDownloaderWithAuth", "Error when refreshing Token");
                                listener.onStringReady(false, null, true);
                            }
                        }
                    });
                } else {
                    // No need to refresh, execute request now
                    executeNow();
                }
            } else {
                Logger.error("XomoApiStringDownloaderWithAuth", "No Internet connection");
                listener.onStringReady(false, null, true);
            }
        } else {
            Logger.error("XomoApiStringDownloaderWithAuth", "No Token available");
            listener.onStringReady(false, null, true);
        }
    }

    /**
     * Queues the request directly, without the token and network checks in execute.
     */
    private void executeNow() {
        RequestQueue.add(this);
    }

    @Override
    protected boolean prepareConnection(HttpURLConnection conn) throws IOException {
        // Send the sync token
        String token = SyncUserPrefs.getSyncToken(pid);
        conn.setRequestProperty("Authorization-Token", token);

        return super.prepareConnection(conn);
    }
}
