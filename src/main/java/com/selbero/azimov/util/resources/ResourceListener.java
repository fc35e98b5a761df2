package com.selbero.azimov.util.resources;

import java.io.File;

/**
 * Told when a downloaded or cached file resource is available.
 */
public interface ResourceListener {

    /**
     * @param url  the resource's URL or id
     * @param file the local file, or null when it could not be loaded
     * @param type the resource's MIME type, or the error text when the file is null
     * @param flag whether the file came from a fresh download rather than the cache
     */
    void resourceLoaded(String url, File file, String type, boolean flag);
}
