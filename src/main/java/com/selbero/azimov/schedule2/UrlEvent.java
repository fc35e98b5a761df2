package com.selbero.azimov.schedule2;

/**
 * Asks the host to open a url.
 */
public class UrlEvent {

    public final String url;

    public UrlEvent(String url) {
        this.url = url;
    }
}
