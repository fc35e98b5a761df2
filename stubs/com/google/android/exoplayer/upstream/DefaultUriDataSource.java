/*
 * Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.DefaultUriDataSource: reads media
 * from file, asset, content or http(s) URIs with a user agent. ExoPlayer 1.x is not served by Maven
 * Central; the stand-in player reads nothing, so the data source keeps its settings only.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
