package com.selbero.azimov.util;

import com.selbero.azimov.model2.ResourceUtils;

/**
 * Switches for extra log output and quiet app-update notices, read from the bool resources
 * "logs_verbose" and "silent_update"; both are off when the resource is missing.
 */
public class LogLevels {

    public static boolean isVerboseEnabled() {
        return ResourceUtils.getBoolean("logs_verbose", false);
    }

    /**
     * @return true to announce an app update with a toast instead of a dialog
     */
    public static boolean isSilentUpdate() {
        return ResourceUtils.getBoolean("silent_update", false);
    }
}
