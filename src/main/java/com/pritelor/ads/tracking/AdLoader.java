package com.pritelor.ads.tracking;

import com.pritelor.tracking.request.Request;
import com.selbero.azimov.util.Logger;

import java.util.ArrayDeque;
import java.util.Deque;

import io.reactivex.functions.Function;

/**
 * Records the tracking requests of ads: impressions and clicks. The app sends them to no outside
 * service; the loader keeps the latest requests and logs each one.
 */
public class AdLoader {

    private static final String TAG = "eb.Ads";

    /**
     * How many requests are kept.
     */
    private static final int CAPACITY = 100;

    private final Deque<Request> requests = new ArrayDeque<>();

    /**
     * Records the request, after applying the mapping to it.
     */
    public synchronized <T extends Request> void submit(T request, Function<T, T> mapping) {
        final T mapped;
        try {
            mapped = mapping.apply(request);
        } catch (Exception ex) {
            Logger.error(TAG, "Could not record ad request", ex);
            return;
        }
        if (requests.size() == CAPACITY) {
            requests.removeFirst();
        }
        requests.addLast(mapped);
        Logger.debug(TAG, mapped.describe());
    }
}
