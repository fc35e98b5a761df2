package com.pritelor.core.location;

import android.location.Location;
import android.text.TextUtils;

/**
 * Helpers for locations given as text.
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * @return the location at the latitude and longitude, or null when either is missing or is no
     *         number
     */
    public static Location parseLocation(String latitude, String longitude) {
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return null;
        }
        try {
            final Location location = new Location("");
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            return location;
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
