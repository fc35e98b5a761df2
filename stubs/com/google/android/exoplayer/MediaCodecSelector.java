/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.MediaCodecSelector: chooses the decoder a
 * renderer uses. ExoPlayer 1.x is not served by Maven Central; the stand-in renderers decode nothing.
 */
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    /** The platform's default choice. */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
