/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.DataSource: where media bytes are
 * read from. ExoPlayer 1.x is not served by Maven Central; the stand-in player reads nothing.
 */
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
