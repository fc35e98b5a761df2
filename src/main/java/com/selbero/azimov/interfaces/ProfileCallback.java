package com.selbero.azimov.interfaces;

import java.util.Map;

/**
 * Receives a profile fetched from a social network.
 */
public interface ProfileCallback {

    /**
     * @param profile the profile fields, keyed by attendee field name
     */
    void onSuccess(Map<String, String> profile);

    /**
     * The user cancelled.
     */
    void onCancelled();

    /**
     * @param error the error message, may be null
     */
    void onError(String error);
}
