package com.selbero.azimov.model2.reporting;

import com.selbero.azimov.util.Logger;

/**
 * Reports a non-fatal condition worth a trace in the log, such as a database download starting.
 */
public class WarningReporter {

    private static final String TAG = "WarningReporter";

    public static void report(Object warning) {
        if (warning instanceof Throwable) {
            Logger.warn(TAG, warning.getClass().getSimpleName(), (Throwable) warning);
        } else {
            Logger.warn(TAG, String.valueOf(warning));
        }
    }
}
