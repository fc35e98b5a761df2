/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.DummyTrackRenderer: a renderer with no
 * track, to fill a slot. ExoPlayer 1.x is not served by Maven Central; see ExoPlayer.
 */
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {

    public DummyTrackRenderer() {
    }
}
