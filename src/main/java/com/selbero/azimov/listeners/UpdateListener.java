package com.selbero.azimov.listeners;

/**
 * Told when the data it listens to has changed.
 */
public interface UpdateListener {

    /**
     * Called on the main thread after the data has changed.
     */
    void onDataChanged();
}
