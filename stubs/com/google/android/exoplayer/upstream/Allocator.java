/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.Allocator: hands out the buffers
 * media is loaded into. ExoPlayer 1.x is not served by Maven Central; the stand-in player loads nothing.
 */
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
