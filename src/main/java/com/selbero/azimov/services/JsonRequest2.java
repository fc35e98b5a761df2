/*
 * Sends one JSON request through RequestQueue, first making sure a live-auth token exists and is
 * fresh when live authentication is enabled. startRequest is the entry point: with auth off it
 * enqueues directly; with a token it refreshes an expired one before enqueueing; without a token
 * it may open the login screen. The request always targets ApiConfig.getSeatsUrl with JSON Accept
 * and Content-Type headers, reads no body, and reports through ResultCallback only on failure,
 * with null.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Intent;

import com.selbero.azimov.LoginActivity;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.listeners.AuthFinishListener;
import com.selbero.azimov.util.NetworkUtils;
import com.pritelor.config.ApiConfig;
import com.pritelor.config.AppSettings;

import java.io.IOException;
import java.net.HttpURLConnection;

public class JsonRequest2 extends BaseDownloader {

    protected String url;
    protected ResultCallback callback;
    protected Activity activity;

    public void startRequest() {
        if (ApiEndpoint.live_authenticate.isEnabled()) {
            if (SyncUserPrefs.hasDefaultSyncToken()) {
                // Offline with a token, nothing is enqueued and the callback is not called, so the
                // caller gets no answer.
                if (NetworkUtils.isOnline()) {
                    long expires = SyncUserPrefs.getSyncTokenExpires(activity);
                    // The token counts as expired only once the clock passes expires, in
                    // milliseconds.
                    if (System.currentTimeMillis() > expires) {
                        // refresh the expired token before enqueueing
                        SyncRefreshTokenRequest.start(activity, new AuthFinishListener() {
                            @Override
                            public void onFinish(final boolean success, final int responseCode) {
                                // The refresh completes later; if the activity has gone, the
                                // request is dropped without a callback.
                                if (activity == null || activity.isFinishing()) return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success) {
                                            RequestQueue.enqueue(JsonRequest2.this);
                                        } else {
                                            // On a 401 with login redirect on, the login screen
                                            // replaces the error callback; any other failure calls
                                            // onResult(null).
                                            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && AppSettings.isLoginRedirectEnabled()) {
                                                Intent login = new Intent(activity, LoginActivity.class);
                                                activity.startActivity(login);
                                            } else {
                                                // notify UI on the error
                                                callback.onResult(null);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        RequestQueue.enqueue(JsonRequest2.this);
                    }
                }
            } else {
                // Without a token the callback is never invoked; at most the login screen opens.
                if (AppSettings.isLoginRedirectEnabled() && NetworkUtils.isNetworkAvailable()) {
                    Intent login = new Intent(activity, LoginActivity.class);
                    activity.startActivity(login);
                }
            }
        } else {
            RequestQueue.enqueue(this);
        }
    }

    /**
     * This class only ever passes null, meaning failure.
     */
    public interface ResultCallback {
        void onResult(Integer result);
    }

    public JsonRequest2(Activity activity, String url, ResultCallback callback) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        // Always the seats endpoint from ApiConfig.
        return ApiConfig.getSeatsUrl();
    }

    @Override
    protected boolean prepareConnection(HttpURLConnection conn) throws IOException {
        // The base preparation runs first so these JSON headers are added after it; false is
        // returned whatever it returned.
        super.prepareConnection(conn);

        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/json");
        return false;
    }

    @Override
    protected void onComplete(boolean success) {
        // Only failure reaches the callback. Since handleResponse reads nothing, success never
        // invokes it.
        if (!success)
            callback.onResult(null);
    }

    @Override
    protected void handleResponse(HttpURLConnection conn) throws IOException {
    }
}
