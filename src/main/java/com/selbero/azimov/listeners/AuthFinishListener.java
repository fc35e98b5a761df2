package com.selbero.azimov.listeners;

/**
 * Callback for an authentication request.
 */
public interface AuthFinishListener {

    /**
     * @param success true when the authentication succeeded
     * @param responseCode the response or error code of the request
     */
    void onFinish(boolean success, int responseCode);
}
