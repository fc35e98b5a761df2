/*
 * Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeStandalonePlayer.
 * The player API library is not served here; the stand-in makes an intent that asks the YouTube app to
 * play the video, starting at the given time.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    /**
     * An intent for the YouTube app to play videoId from timeMillis. The developer key, autoplay and
     * lightbox choices belong to the API's own player and are not used.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Uri uri = Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId)
                .appendQueryParameter("t", (timeMillis / 1000) + "s")
                .build();
        return new Intent(Intent.ACTION_VIEW, uri).setPackage(YouTubeApiServiceUtil.YOUTUBE_PACKAGE);
    }
}
