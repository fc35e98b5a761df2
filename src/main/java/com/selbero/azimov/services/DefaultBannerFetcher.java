package com.selbero.azimov.services;

import android.content.Context;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.model2.StorageUtils;

import java.net.HttpURLConnection;

/**
 * The catalog fetcher used when the settings name no other one. It asks for the signed-in user's
 * catalog (my events) with the user's token in the Authorization-Token header, as the app's other
 * signed-in requests do: the external token with external auth, else the sync token.
 */
public class DefaultBannerFetcher extends BannerFetcher {

    public DefaultBannerFetcher(Context context, String url, BannerFetchCallback callback) {
        super(context, url, callback);
    }

    @Override
    protected void authorize(HttpURLConnection conn) {
        conn.setRequestProperty("Authorization-Token", AppSettings.usesExternalAuth()
                ? SyncUserPrefs.getExternalToken() : SyncUserPrefs.getSyncToken(StorageUtils.getCurrentPid()));
    }
}
