package com.selbero.azimov.fragments;

import android.content.Context;

import com.pritelor.config.AppSettings;

/**
 * Helpers shared by the screens.
 */
public class FragmentUtils {

    /**
     * @return true when the schedule can be filtered (by category or by access), so that the
     *         screen offers its filters
     */
    public static boolean isFilterSupported(Context context) {
        return AppSettings.isCategoryFilterEnabled() || AppSettings.isAllowedFilterEnabled();
    }
}
