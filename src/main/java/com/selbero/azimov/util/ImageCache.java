package com.selbero.azimov.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The image URLs that ImageUtils has loaded in this run, so a view bound again shows them at
 * once from the image cache.
 */
public class ImageCache {

    private static ImageCache instance;

    private final Set<String> urls = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public void add(String url) {
        urls.add(url);
    }

    public boolean contains(String url) {
        return url != null && urls.contains(url);
    }
}
