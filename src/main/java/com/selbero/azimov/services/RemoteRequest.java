package com.selbero.azimov.services;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A request that POSTs JSON to the server and expects JSON back. A Map body is sent as a JSON
 * object.
 */
public abstract class RemoteRequest extends BaseDownloader {

    protected Context context;

    public RemoteRequest() {
    }

    public RemoteRequest(Context context) {
        this.context = context;
    }

    @Override
    public String getMethodName() {
        return HttpMethod.POST.name();
    }

    @Override
    protected boolean prepareConnection(HttpURLConnection conn) throws IOException {
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Accept", "application/json");
        return super.prepareConnection(conn);
    }
}
