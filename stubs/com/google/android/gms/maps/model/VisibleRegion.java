/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.VisibleRegion: the part of the
 * world the map's view shows. Play services' maps are not here; the stand-in Projection works it out.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
