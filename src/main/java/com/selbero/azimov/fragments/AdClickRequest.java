package com.selbero.azimov.fragments;

import com.pritelor.tracking.request.Request;

/**
 * The user tapped an interstitial ad.
 */
public class AdClickRequest implements Request {

    private final String url;

    /**
     * @param url what the ad opened
     */
    public AdClickRequest(String url) {
        this.url = url;
    }

    @Override
    public String describe() {
        return "Interstitial click: " + url;
    }
}
