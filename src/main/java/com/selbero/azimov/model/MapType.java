package com.selbero.azimov.model;

/**
 * The map a region is shown on: the Google map, or a deep (indoor) map.
 */
public enum MapType {
    gmap,
    deepMap
}
