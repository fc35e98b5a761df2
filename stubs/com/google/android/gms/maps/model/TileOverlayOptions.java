/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlayOptions: what a tile
 * overlay is to be made with. Play services' maps are not here.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    private TileProvider tileProvider;

    public TileOverlayOptions() {
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
