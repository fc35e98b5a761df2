/*
 * Queues a request on RequestQueue and marks it as JSON by setting the Content-Type header before
 * the base connection setup runs.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.DatabaseUpdateCallback;

import java.io.IOException;
import java.net.HttpURLConnection;

@Deprecated
public class JsonRequest extends NetworkRequest {
    public JsonRequest(String url, DatabaseUpdateCallback listener) {
        super(url, listener);
    }

    public void execute() {
        RequestQueue.add(this);
    }

    @Override
    protected boolean prepareConnection(HttpURLConnection conn) throws IOException {
        conn.setRequestProperty("Content-Type", "application/json");

        return super.prepareConnection(conn);
    }
}
