/*
 * WebView whose constructors set the user agent from AppSettings as soon as the view is set up, so
 * pages loaded later send it.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.pritelor.config.AppSettings;

/**
 * The app's WebView: it sends the app's configured user agent, when there is one.
 */
public class AzimovWebView extends WebView {

    public AzimovWebView(Context context) {
        super(context);
        applyUserAgent();
    }

    public AzimovWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyUserAgent();
    }

    private void applyUserAgent() {
        String userAgent = AppSettings.getUserAgent();
        // A null or empty setting leaves the WebView's own default user agent in place.
        if (!TextUtils.isEmpty(userAgent)) {
            getSettings().setUserAgentString(userAgent);
        }
    }
}
