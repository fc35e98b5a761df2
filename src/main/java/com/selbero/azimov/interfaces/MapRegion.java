package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * A region of a map, shown on the Google map or on the deep map within its scale limits.
 */
public interface MapRegion {

    /**
     * The kind of map a scale belongs to.
     */
    enum MapScaleType {
        gmap,
        deep
    }

    /**
     * @param type the kind of map
     * @param gmapZoom the map's zoom, or the deep map's scale
     * @param centerLatLng the map's center
     * @return whether the region is shown at that zoom and center
     */
    boolean isInRange(MapScaleType type, double gmapZoom, LatLng centerLatLng);

    /**
     * @return the scale beyond which the region is no longer shown
     */
    float getScaleLimit(MapScaleType type);
}
