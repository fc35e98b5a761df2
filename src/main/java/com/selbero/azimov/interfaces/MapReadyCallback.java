package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map side of a venue map: told when the venue has loaded and given the markers to show.
 */
public interface MapReadyCallback {

    /**
     * Called once the venue's location has been read.
     */
    void onReady();

    /**
     * Shows a marker for a venue, replacing any marker the venue already has.
     */
    void addVenueMarker(MarkerOptions venueMarker, long venueId);
}
