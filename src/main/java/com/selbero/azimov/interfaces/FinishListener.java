package com.selbero.azimov.interfaces;

/**
 * Callback for an operation that finishes with a success flag.
 */
public interface FinishListener {

    /**
     * @param result true when the operation succeeded; may be null when no result is known
     */
    void onFinish(Boolean result);
}
