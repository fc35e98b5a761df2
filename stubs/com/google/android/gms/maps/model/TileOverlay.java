/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlay: tiles laid over
 * the map. Play services' maps are not here and the stand-in map draws nothing; the overlay keeps its
 * tile provider.
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileProvider tileProvider;

    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.getTileProvider();
    }
}
