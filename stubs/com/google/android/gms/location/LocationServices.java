/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices. Play services'
 * fused location provider is not here: the stand-in answers from Android's own LocationManager, taking
 * the newest last-known fix of the enabled providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    /** The location API, to build a GoogleApiClient with. */
    public static final Api API = new Api("LocationServices.API");

    /** Last known location, from the device's LocationManager. */
    public static final FusedLocationProviderApi FusedLocationApi = LocationServices::lastKnownLocation;

    private LocationServices() {
    }

    private static Location lastKnownLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // no location permission: nothing is known
                return null;
            }
        }
        return newest;
    }
}
