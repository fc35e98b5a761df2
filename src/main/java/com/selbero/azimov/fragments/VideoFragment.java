/*
 * Puts a centred VideoView on a black frame and, once the view exists, resolves the navigation's
 * url to a uri and starts playback with standard media controls. Playback is paused when the
 * fragment pauses.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selbero.azimov.t.Nav;

/**
 * Plays the video of its navigation: the name of a video bundled with the app (a raw resource), or
 * its url. When the video ends, the host activity is told if it listens for that.
 */
public class VideoFragment extends BaseFragment {

    private VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        layout.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Nav nav = getNavigation();
        String video = nav == null ? null : nav.getTargetUrl();
        // Nothing plays without a name or url; the view stays black.
        if (video == null || video.isEmpty()) {
            return;
        }

        Context context = view.getContext();
        // getIdentifier returns 0 when no raw resource has that name, so a name such as intro with
        // a raw file of that name plays from the app, while a url matches no resource and is
        // parsed as given.
        int rawId = context.getResources().getIdentifier(video, "raw", context.getPackageName());
        Uri uri = rawId != 0
                ? Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId)
                : Uri.parse(video);

        videoView.setMediaController(new MediaController(context));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // getActivity() is null once the fragment is detached, which fails the instanceof
                // test and drops the event.
                if (getActivity() instanceof MediaPlayer.OnCompletionListener) {
                    ((MediaPlayer.OnCompletionListener) getActivity()).onCompletion(mediaPlayer);
                }
            }
        });
        videoView.setVideoURI(uri);
        // start may be called before the video is prepared; VideoView begins playing once it is
        // ready.
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null only if the view was never made.
        if (videoView != null) {
            videoView.pause();
        }
    }
}
