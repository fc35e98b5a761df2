package com.selbero.azimov.filter;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.services.SyncUserPrefs;

/**
 * The filter the signed-in user's profile sets on lists and searches: the profile's top filter,
 * when top filters are enabled and the profile has one.
 */
public class SearchFilter {

    private final int topFilter = SyncUserPrefs.getTopFilter();

    public boolean isEnabled() {
        return AppSettings.isTopFilterEnabled() && topFilter > -1;
    }

    public String getValue() {
        return String.valueOf(topFilter);
    }
}
