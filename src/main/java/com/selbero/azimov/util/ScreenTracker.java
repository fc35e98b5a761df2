package com.selbero.azimov.util;

import android.os.Bundle;

import com.pritelor.analytics.ScreenViewEvent;
import com.pritelor.core.product.Product;
import com.selbero.azimov.t.Nav;

/**
 * Logs a screen view for screens that do not log their own.
 */
public class ScreenTracker {

    /**
     * Logs a view of the screen of the nav (named by its path); arguments are the screen's
     * arguments, which the event does not include.
     */
    public static void track(Nav nav, Bundle arguments) {
        Product.getInstance().getAnalytics().track(new ScreenViewEvent(nav.getPath()));
    }
}
