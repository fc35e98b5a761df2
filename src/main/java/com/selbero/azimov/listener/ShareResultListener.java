package com.selbero.azimov.listener;

/**
 * Receives the result of a schedule sharing step.
 */
public interface ShareResultListener {

    /**
     * @param success true on success, false on failure; may be null when no result is known
     * @param message a message for the user, may be null
     */
    void onResult(Boolean success, String message);
}
