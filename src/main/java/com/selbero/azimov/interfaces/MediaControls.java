package com.selbero.azimov.interfaces;

/**
 * Controls for a media player that follows the lifecycle of its screen.
 */
public interface MediaControls extends LifecycleListener {

    /**
     * @return true while media is playing
     */
    boolean isPlaying();

    /**
     * Stops the playback.
     */
    void stop();
}
