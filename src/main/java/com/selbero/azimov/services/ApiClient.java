package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * An ApiRequest to one of the app's API endpoints. When the endpoint needs it, the sync token is
 * sent in the Authorization-Token header.
 */
public class ApiClient extends ApiRequest {

    private final ApiEndpoint endpoint;

    protected ApiClient(Context ctx, ApiEndpoint endpoint) {
        super(ctx, endpoint.getUrl());
        this.endpoint = endpoint;
    }

    public static ApiClient request(ApiEndpoint endpoint) {
        return new ApiClient(Controller.getAppContext(), endpoint);
    }

    @Override
    protected boolean prepareConnection(HttpURLConnection conn) throws IOException {
        if (endpoint.needsAuthToken()) {
            String token = SyncUserPrefs.getSyncToken(syncKey);
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization-Token", token);
            }
        }
        // Headers added with addHeader are applied after this one.
        return super.prepareConnection(conn);
    }
}
