/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Tile: one map tile image (PNG or
 * JPEG bytes) and its size in pixels. Play services' maps are not here.
 */
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
