/*
 * Builds BasePlayers as ExoPlayerAdapters. Only type 0 with supportedTypes 3 gets a UriMediaSource
 * that plays the uri with a user agent built from the app name; every other pair gets an
 * EmptyMediaSource. create always passes 3, so there the type alone decides.
 */
package com.pritelor.player;

import android.content.Context;
import android.net.Uri;

import com.pritelor.player.b.EmptyMediaSource;
import com.pritelor.player.b.MediaSource;
import com.pritelor.player.b.UriMediaSource;
import com.google.android.exoplayer.util.Util;
import com.selbero.azimov.R;

/**
 * Player factory etc.
 */
public class PlayerFactory implements AudioPlayer {
    @Override
    public BasePlayer create(Context context, Uri uri, int type) {
        return createPlayer(context, uri, type, 3);
    }

    public BasePlayer createPlayer(Context context, Uri uri, int type, int supportedTypes) {
        MediaSource source;
        if( type == 0 && supportedTypes == 3) {
            source = new UriMediaSource(context,
                    Util.getUserAgent(context, context.getString(R.string.app_name)),
                    uri);
        } else {
            source = new EmptyMediaSource();
        }
        return new ExoPlayerAdapter( source );
    }
}
