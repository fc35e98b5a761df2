package com.selbero.azimov.interfaces;

/**
 * Receives the progress of a download or other long copy.
 */
public interface DownloadCallback {

    /**
     * @param current the amount done so far
     * @param total the whole amount
     */
    void onProgressChange(long current, long total);
}
