package com.selbero.azimov.util;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Drawables made at some cost (such as blurred pictures), kept by key for reuse.
 */
public class DrawableCache {

    private static final LruCache<String, Drawable> cache = new LruCache<String, Drawable>(32);

    public static Drawable get(String key) {
        return key == null ? null : cache.get(key);
    }

    public static void put(String key, Drawable drawable) {
        if (key != null && drawable != null) {
            cache.put(key, drawable);
        }
    }
}
