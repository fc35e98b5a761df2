/*
 * Wraps a shown banner as a tracking request. describe reads the banner's serial and URL each time
 * it is called, giving text such as "Impression: banner 5" followed by the URL.
 */
package com.selbero.azimov.schedule;

import com.pritelor.tracking.request.Request;
import com.selbero.azimov.model2.Downloadable;

/**
 * A banner was shown.
 */
public class ImpressionEvent implements Request {

    private final Downloadable banner;

    public ImpressionEvent(Downloadable banner) {
        this.banner = banner;
    }

    @Override
    public String describe() {
        return "Impression: banner " + banner.getSerial() + " " + banner.getUrl();
    }
}
