package com.selbero.azimov.tasks;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.FileUtils;

import java.io.File;

/**
 * Drops the event data kept in caches, so that it is read again for the current user: the cached
 * texts and pages and the cached settings, and on request the downloaded files of the event's
 * links.
 */
public class CacheCleaner {

    /**
     * @param includeFiles true to delete the downloaded files too
     */
    public void run(boolean includeFiles) {
        FileUtils.deleteRecursive(new File(StorageUtils.getCachePath(Controller.getAppContext())));
        CachePreferences.getInstance().clearAll();
        if (includeFiles) {
            StorageUtils.flushFileUrls();
        }
    }
}
