/*
 * Plays an interstitial video for a category and opens the category when playback finishes. The
 * source is either a direct URL ending in .mp4 or a theme string key that names a raw resource in
 * the app package.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

/**
 * Fragment showing an interstitial video
 */
public class InterstitialVideoFragment extends CategoryFragment {
    /**
     * Assigned in onViewCreated; onActivityCreated uses it.
     */
    private VideoView videoView;

    private String fileSuffix = ".mp4";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interstitial_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = (VideoView) view.findViewById(R.id.vv_video);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires a non-null category and URL here.
        String videoUrl = category.getInterstitialFgUrl();

        Uri videoUri;

        // Case-insensitive check, so "clip.MP4" is also used as a URL.
        if(videoUrl.toLowerCase().endsWith(fileSuffix)) {
            videoUri = Uri.parse(videoUrl);
        } else {
            // otherwise the key names a raw resource
            videoUrl = ThemeManager.getString(videoUrl).replaceFirst(""  + fileSuffix , "");
            Resources res = getResources();
            final Context context = getActivity();
            // getIdentifier returns 0 when no raw resource with that name exists, which yields a
            // URI ending in "/0".
            String videoPath = "android.resource://" + context.getPackageName() + "/" + res.getIdentifier(videoUrl, "raw", context.getPackageName());
            videoUri = Uri.parse(videoPath);
        }

        videoView.setVideoURI(videoUri);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Nothing here opens the category if playback fails.
                openCategory();
            }
        });

        videoView.start();
    }
}
