package com.selbero.azimov.callbacks;

/**
 * Told when the height of a banner changes.
 */
public interface BannerListener {

    /**
     * @param height the new height of the banner, in pixels
     */
    void onHeightChanged(int height);
}
