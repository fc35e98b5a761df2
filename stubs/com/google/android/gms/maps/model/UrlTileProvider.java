/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.UrlTileProvider: a TileProvider
 * that reads each tile from the URL the subclass names (the app names local files). Play services'
 * maps are not here; reading the tile is local work and is done for real.
 */
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The URL of a tile's image, or null when there is no tile there. */
    public abstract URL getTileUrl(int x, int y, int zoom);

    /** The tile read from getTileUrl; NO_TILE when there is no URL, null when it can't be read. */
    @Override
    public final Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new Tile(width, height, out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
