/*
 * Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeInitializationResult:
 * whether the YouTube service can be used. The player API library is not served here; see
 * YouTubeApiServiceUtil.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
