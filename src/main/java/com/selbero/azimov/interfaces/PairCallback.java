package com.selbero.azimov.interfaces;

/**
 * Callback for an operation that finishes with a success flag and a value.
 *
 * @param <T> the type of the value
 */
public interface PairCallback<T> {

    /**
     * @param success true when the operation succeeded; may be null when no result is known
     * @param value the value, may be null
     */
    void onResult(Boolean success, T value);
}
