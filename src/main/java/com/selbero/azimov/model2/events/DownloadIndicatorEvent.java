package com.selbero.azimov.model2.events;

/**
 * Posted on the bus when a download that the user waits for starts (true) or ends (false).
 */
public class DownloadIndicatorEvent {

    private final boolean downloading;

    public DownloadIndicatorEvent(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloading() {
        return downloading;
    }
}
