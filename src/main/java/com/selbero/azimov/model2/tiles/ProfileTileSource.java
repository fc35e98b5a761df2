package com.selbero.azimov.model2.tiles;

import android.graphics.drawable.Drawable;

/**
 * A profile tile whose image comes from a drawable.
 */
public interface ProfileTileSource {

    /**
     * @return the image of the tile
     */
    Drawable getDrawable();
}
