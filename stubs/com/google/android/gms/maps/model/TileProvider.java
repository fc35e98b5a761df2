/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.TileProvider: gives the tile
 * image for a tile position and zoom. Play services' maps are not here.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned when there is no tile at a position. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
