package com.selbero.azimov.schedule.warnings;

/**
 * Reported when the event database download starts, so the log holds a trace of it.
 */
public class DownloadWarning extends Exception {

    public DownloadWarning() {
        super("Event database download started");
    }
}
