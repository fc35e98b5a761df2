package com.selbero.azimov.util;

import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

/**
 * Gives a screen's top bar the theme's bar colour.
 */
public class TopBarStyler {

    public static void style(View topBar) {
        if (topBar != null) {
            topBar.setBackgroundColor(ThemeManager.getColor(topBar.getContext(), R.color.actionbar_bg));
        }
    }
}
