package com.selbero.azimov.fragments;

import com.pritelor.tracking.request.Request;

/**
 * An interstitial ad was shown.
 */
public class AdImpressionRequest implements Request {

    @Override
    public String describe() {
        return "Interstitial impression";
    }
}
