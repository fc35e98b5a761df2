/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.SampleSource: where a renderer reads its
 * media samples from. ExoPlayer 1.x is not served by Maven Central; the stand-in player reads nothing.
 */
package com.google.android.exoplayer;

public interface SampleSource {
}
