/*
 * Turns a YouTube link into a video id and, when the YouTube player service reports success, opens
 * that video in the standalone YouTube player. openYoutubeVideo depends on extractYoutubeId and
 * returns false whenever no id is found.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Intent;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUtils
{
    public static String extractYoutubeId(String url)
    {
        if (url == null)
            return null;

        String pattern = "(https?:\\/\\/)?(www\\.)?(youtu\\.be\\/|youtube\\.com\\/(watch\\?(.*&)?v=|(embed|v)\\/))([^\\?&\"'>]+)(&.*)*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        if(matcher.matches() && matcher.groupCount() == 8) {
            return matcher.group(7);
        }

        return null;
    }

    public static boolean openYoutubeVideo(Activity activity, String videoUrl)
    {
        if (activity == null || videoUrl == null)
            return false;

        String id = extractYoutubeId(videoUrl);
        if (id != null && YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(Controller.getAppContext()).equals(YouTubeInitializationResult.SUCCESS))
        {
            // Start time 0, autoplay on, lightbox mode off.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, activity.getString(R.string.GoogleMapsApiKeyReleaseV2), id, 0, true, false);
            activity.startActivity(intent);
            return true;
        }

        return false;
    }
}
