/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.TrackRenderer: renders one track. ExoPlayer
 * 1.x is not served by Maven Central; the stand-in renderers render nothing.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /** Takes no messages of its own; subclasses keep the ones they know. */
    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
