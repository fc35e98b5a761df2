package com.selbero.azimov.schedule2;

/**
 * Posted when a lead upload request has finished, with its success flag.
 */
public class HttpMethod {

    public final boolean success;

    public HttpMethod(boolean success) {
        this.success = success;
    }
}
