package com.selbero.azimov.util.resources;

import android.graphics.Bitmap;

/**
 * Told when an image resource has loaded.
 */
public interface ResourceCallback {

    /**
     * @param url    the image's URL, or null for an image held locally
     * @param bitmap the image, or null when it could not be loaded
     * @param flag   the loader's state flag (for example whether the load failed, or whether the
     *               image came straight from a cache)
     */
    void resourceLoaded(String url, Bitmap bitmap, boolean flag);
}
