/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.ExoPlaybackException: an error while
 * playing. ExoPlayer 1.x is not served by Maven Central; see ExoPlayer.
 */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
