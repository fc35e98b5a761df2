/*
 * Builds the search screen for a route with tabs, either SearchHostFragment or SearchFragment as
 * AppSettings chooses, passing the navigation in its arguments; in multi-event mode it returns
 * null.
 */
package com.pritelor.screen.search;

import android.os.Bundle;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.fragments.SearchHostFragment;
import com.selbero.azimov.multievent.MultiEventModeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.BundleUtil;

public class SearchTabFragmentFactory implements Nav.FragmentFactory {
    @Override
    public androidx.fragment.app.Fragment createFragment(Nav navigation) {
        androidx.fragment.app.Fragment fragment;

        // In the event picker the search finds events: Nav builds the route's own class.
        if (MultiEventModeManager.isMultiEventMode()) {
            return null;
        }

        if (AppSettings.useAlternateSearch()) {
            fragment = new SearchHostFragment();
        } else {
            fragment = new SearchFragment();
        }

        Bundle args = new Bundle();
        // SearchFragment reads this navigation back as its tab config and search term.
        BundleUtil.putNav(navigation, args);
        fragment.setArguments(args);

        return fragment;
    }
}
