package com.selbero.azimov.interfaces;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Loads a venue and its sub-venues for a map.
 */
public interface VenuePresenter {

    /**
     * @return the location of the venue, or null before it has loaded
     */
    LatLng getLocation();

    /**
     * @return the zoom level to show the venue at
     */
    float getZoom();

    /**
     * Starts loading the venue and its sub-venues.
     */
    void startLoaders(Activity activity);

    /**
     * Called when the map is ready to take overlays.
     */
    void onMapReady(GoogleMap map);
}
