package com.selbero.azimov.util;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Gives a tab strip the theme's tab bar colour, optionally the one of a screen prefix (such as
 * "details_").
 */
public class TabStripStyler {

    public static void apply(PagerSlidingTabStrip strip) {
        apply(strip, "");
    }

    public static void apply(PagerSlidingTabStrip strip, String prefix) {
        if (strip == null) {
            return;
        }
        Integer color = ThemeManager.ThemeIntBuilder.of(strip.getContext())
                .withPrefix(prefix)
                .withResId(R.color.sliding_tab_bg)
                .getInt();
        if (color != null) {
            strip.setBackgroundColor(color);
        }
    }
}
