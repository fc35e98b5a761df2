package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.DatabaseUpdateCallback;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Fetches a URL as text and hands the text to a DatabaseUpdateCallback once the request is done.
 */
public class NetworkRequest extends BaseDownloader {

    protected String url;

    protected DatabaseUpdateCallback listener;

    private String response;

    public NetworkRequest(String url) {
        this(url, null);
    }

    public NetworkRequest(String url, DatabaseUpdateCallback listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected void handleResponse(HttpURLConnection conn) throws IOException {
        response = readBody(conn);
    }

    /**
     * The callback gets the outcome, the body ("" when none was read) and true, as the request
     * has finished.
     */
    @Override
    protected void onComplete(boolean success) {
        if (listener != null) {
            listener.onStringReady(success, response != null ? response : "", true);
        }
    }
}
