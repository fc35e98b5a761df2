package com.selbero.azimov.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

/**
 * A video of the discover page, played in a loop as soon as it is ready.
 */
public class DiscoverVideoView extends VideoView {

    public DiscoverVideoView(Context context) {
        super(context);
    }

    /**
     * @param video the name of a raw resource of the app, or the video's url
     */
    public void setVideo(String video) {
        Context context = getContext();
        int rawId = context.getResources().getIdentifier(video, "raw", context.getPackageName());
        Uri uri = rawId != 0
                ? Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId)
                : Uri.parse(video);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                start();
            }
        });
        setVideoURI(uri);
    }
}
