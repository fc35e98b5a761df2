/*
 * Wraps a tapped banner as a tracking request. describe reads the banner's serial and URL each
 * time it is called, giving text such as "Click Through: banner 5" followed by the URL.
 */
package com.selbero.azimov.schedule;

import com.pritelor.tracking.request.Request;
import com.selbero.azimov.model2.Downloadable;

/**
 * A banner was tapped.
 */
public class ClickThroughEvent implements Request {

    private final Downloadable banner;

    public ClickThroughEvent(Downloadable banner) {
        this.banner = banner;
    }

    @Override
    public String describe() {
        return "Click Through: banner " + banner.getSerial() + " " + banner.getUrl();
    }
}
