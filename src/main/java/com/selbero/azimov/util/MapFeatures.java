package com.selbero.azimov.util;

import com.selbero.azimov.model2.MapRegion;
import com.selbero.azimov.t.Nav;

/**
 * Which map features this event offers: deep (indoor) maps when its map regions carry the deep map
 * columns, and Meridian maps when they carry a Meridian map id and the Meridian map screen is
 * part of the app.
 */
public class MapFeatures {

    private static MapFeatures instance;

    public static synchronized MapFeatures getInstance() {
        if (instance == null) {
            instance = new MapFeatures();
        }
        return instance;
    }

    public boolean isDeepMapEnabled() {
        return DbHelper.fieldExists("map_region", "map_region.is_deep_map");
    }

    public boolean isMeridianEnabled() {
        final String className = Nav.getClassNameFor("/meridian_map");
        return MapRegion.hasMeridianColumn() && className != null && AppUtil.loadClassByName(className) != null;
    }
}
