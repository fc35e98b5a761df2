package com.pritelor.session;

import androidx.annotation.Nullable;

import com.selbero.azimov.model2.logging.Logger;

import io.reactivex.functions.Function;

/**
 * One kind of news of the user's session. Each value handed in is kept as the latest and posted on
 * the app's event bus, for anyone in the app that listens for it.
 *
 * @param <T> the type of value
 */
public class SessionChannel<T> {

    @Nullable
    private volatile T latest;

    public void post(T value) {
        latest = value;
        if (value != null) {
            Logger.getBus().post(value);
        }
    }

    /**
     * Posts the value after applying the mapping to it.
     */
    public void post(T value, Function<T, T> mapping) {
        try {
            post(mapping.apply(value));
        } catch (Exception ex) {
            throw new IllegalStateException("Mapping of " + value + " failed", ex);
        }
    }

    /**
     * Submits a change, after applying the mapping to it.
     */
    public void submit(T value, Function<T, T> mapping) {
        post(value, mapping);
    }

    /**
     * Subscribes with a request, after applying the mapping to it.
     */
    public void subscribe(T value, Function<T, T> mapping) {
        post(value, mapping);
    }

    /**
     * Schedules the value for the next sync.
     */
    public void schedule(T value) {
        post(value);
    }

    /**
     * Keeps the value.
     */
    public void save(T value) {
        post(value);
    }

    /**
     * @return the latest value, or null when there is none
     */
    @Nullable
    public T getLatest() {
        return latest;
    }

    /**
     * Forgets the latest value.
     */
    public void flush() {
        latest = null;
    }
}
