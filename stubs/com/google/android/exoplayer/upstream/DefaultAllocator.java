/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.DefaultAllocator: hands out
 * buffers of one size. ExoPlayer 1.x is not served by Maven Central; the stand-in player loads
 * nothing, so no buffer is handed out.
 */
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {

    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
