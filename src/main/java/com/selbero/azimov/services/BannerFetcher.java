package com.selbero.azimov.services;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * Fetches a banner or catalog document from a URL on the thread that runs it, and reports to the
 * callback.
 */
public class BannerFetcher implements Runnable {

    /**
     * Told when the fetch starts and how it ends.
     */
    public interface BannerFetchCallback {

        /**
         * @param url the URL being fetched
         */
        default void onFetchStarted(String url) {
        }

        /**
         * @param data the fetched text
         * @param url  the URL it came from
         */
        void onFetchComplete(String data, String url);

        /**
         * @param error what went wrong
         */
        default void onFetchFailed(String error) {
        }
    }

    protected final Context context;

    protected final String url;

    protected final BannerFetchCallback callback;

    public BannerFetcher(String url, BannerFetchCallback callback) {
        this(null, url, callback);
    }

    public BannerFetcher(Context context, String url, BannerFetchCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onFetchStarted(url);
        final NetworkRequest[] request = new NetworkRequest[1];
        request[0] = new NetworkRequest(url, (success, data, finished) -> {
            if (success) {
                callback.onFetchComplete(data, url);
            } else {
                callback.onFetchFailed(request[0].getError());
            }
        }) {
            @Override
            protected boolean prepareConnection(HttpURLConnection conn) {
                authorize(conn);
                return false;
            }
        };
        request[0].run();
    }

    /**
     * Adds what tells the server who asks; the public catalog sends nothing.
     */
    protected void authorize(HttpURLConnection conn) {
    }
}
