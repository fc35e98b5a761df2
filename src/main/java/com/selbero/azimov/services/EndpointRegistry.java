package com.selbero.azimov.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per URL, the ETag the server last sent during this run of the app. FileDownloader
 * resumes a partial download only when the ETag saved with the partial file is the one seen here.
 */
public class EndpointRegistry {

    private static final Map<String, CachedEndpoint> endpoints = new HashMap<>();

    public static class CachedEndpoint {
        public final String etag;

        CachedEndpoint(String etag) {
            this.etag = etag;
        }
    }

    /**
     * @return the endpoint seen for this URL, or null when none was
     */
    public static synchronized CachedEndpoint findEndpoint(String url) {
        return endpoints.get(url);
    }

    /**
     * Stores the ETag of a response. A response without an ETag leaves the entry as it was.
     */
    static synchronized void register(String url, String etag) {
        if (url != null && etag != null) {
            endpoints.put(url, new CachedEndpoint(etag));
        }
    }
}
