package com.pritelor.player;

import android.content.Context;
import android.net.Uri;

/**
 * Creates the player for a media uri.
 */
public interface AudioPlayer {

    /**
     * @param context the context
     * @param uri     the media uri
     * @param type    the media type; 0 is a uri source
     * @return the player, never null
     */
    BasePlayer create(Context context, Uri uri, int type);
}
