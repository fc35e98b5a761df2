/*
 * Profile tile that is always available and routes to a configured URL. A relative URL, or one
 * using the app's own URL scheme, becomes a Nav directly. Any other absolute URL opens the "/web"
 * route, with the URL kept as its target.
 */
package com.selbero.azimov.model2.tiles;

import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.Nav;

public class WebsiteTile extends ProfileTile {

    private final String url;

    public WebsiteTile(String title, String url) {
        super(title);
        this.url = url;
    }

    @Override
    public Nav getNav() {
        final Uri uri = Uri.parse(url);
        // The scheme is compared with equals, so case must match the string resource exactly.
        final String appScheme = Controller.getAppContext().getString(R.string.app_url_scheme);
        final Nav builder;
        // For example, "/schedule" is relative and routes inside the app, while a value beginning
        // "https:" has a different scheme and goes through "/web".
        if (uri.isRelative() || appScheme.equals(uri.getScheme())) {
            builder = new Nav(uri);
        } else {
            // not relative uri, set to webview and keep the original url
            builder = new Nav("/web");
            builder.setTargetUrl(url);
        }
        return builder;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    protected String getBackgroundName() {
        return "my_profile_website_bg";
    }
}
