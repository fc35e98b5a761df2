package com.selbero.azimov.services;

import android.content.Context;

/**
 * The catalog fetcher used when the settings name no other one.
 */
public class DefaultBannerFetcher extends BannerFetcher {

    public DefaultBannerFetcher(Context context, String url, BannerFetchCallback callback) {
        super(context, url, callback);
    }
}
