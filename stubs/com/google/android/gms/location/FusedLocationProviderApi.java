/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi. Play
 * services is not here; the stand-in in LocationServices answers from Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /** The best location the device knows now, or null when it knows none. */
    Location getLastLocation(GoogleApiClient client);
}
