package com.selbero.azimov.interfaces;

/**
 * Told of the progress of a download.
 */
public interface ProgressListener {

    /**
     * @param progress the progress in percent
     */
    void onProgress(int progress);

    /**
     * @param message a message about the download, such as why it failed
     */
    void onMessage(String message);
}
