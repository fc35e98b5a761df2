/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.drm.DrmSessionManager: opens DRM sessions
 * for protected media. ExoPlayer 1.x is not served by Maven Central; the app passes none.
 */
package com.google.android.exoplayer.drm;

public interface DrmSessionManager {
}
