package com.selbero.azimov.interfaces;

/**
 * Receives the text fetched by a request.
 */
public interface DatabaseUpdateCallback {

    /**
     * @param success true when the request succeeded
     * @param result the fetched text (a body, a path or a URI), null on failure
     * @param cached the flag the request passes along with the result (for example, that a
     *               cached copy was used)
     */
    void onStringReady(boolean success, String result, boolean cached);
}
