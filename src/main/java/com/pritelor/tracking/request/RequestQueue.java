package com.pritelor.tracking.request;

import com.selbero.azimov.util.Logger;

import java.util.ArrayDeque;
import java.util.Deque;

import io.reactivex.functions.Function;

/**
 * Records tracking requests. The app sends them to no outside service: the queue keeps the latest
 * requests and logs each one.
 */
public class RequestQueue {

    private static final String TAG = "eb.Tracking";

    /**
     * How many requests are kept.
     */
    private static final int CAPACITY = 100;

    private final Deque<Request> requests = new ArrayDeque<>();

    /**
     * Queues the request, after applying the mapping to it.
     */
    public synchronized void enqueue(Request request, Function<Request, Request> mapping) {
        final Request mapped;
        try {
            mapped = mapping.apply(request);
        } catch (Exception ex) {
            Logger.error(TAG, "Could not queue tracking request", ex);
            return;
        }
        if (requests.size() == CAPACITY) {
            requests.removeFirst();
        }
        requests.addLast(mapped);
        Logger.debug(TAG, mapped.describe());
    }
}
