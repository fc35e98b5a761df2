package com.pritelor.core.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.util.Logger;

/**
 * The look of the action bar over a web page that the app opens: its background and text colours
 * and whether it shows the logo. The page opens in the device's browser, which takes the colours
 * where it can.
 */
public class ActionBarConfig {

    private static final String TAG = "ActionBarConfig";

    /**
     * Intent extras of the browser's custom tabs protocol.
     */
    private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
    private static final String EXTRA_TITLE_VISIBILITY = "android.support.customtabs.extra.TITLE_VISIBILITY";

    @ColorRes
    private final int background;
    @ColorRes
    private final int textColor;
    private final boolean showLogo;

    private ActionBarConfig(Builder builder) {
        this.background = builder.background;
        this.textColor = builder.textColor;
        this.showLogo = builder.showLogo;
    }

    /**
     * Opens the page.
     *
     * @param activity the activity that opens it
     * @param uri the page
     */
    public void launch(Activity activity, Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (background != 0) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, ContextCompat.getColor(activity, background));
        }
        // the title takes the logo's place when no logo is shown
        intent.putExtra(EXTRA_TITLE_VISIBILITY, showLogo ? 0 : 1);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.error(TAG, "No app to open " + uri, ex);
        }
    }

    public static class Builder {

        @ColorRes
        private int background;
        @ColorRes
        private int textColor;
        private boolean showLogo;

        public Builder setBackground(@ColorRes int background) {
            this.background = background;
            return this;
        }

        public Builder setTextColor(@ColorRes int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setShowLogo(boolean showLogo) {
            this.showLogo = showLogo;
            return this;
        }

        public ActionBarConfig build() {
            return new ActionBarConfig(this);
        }
    }
}
