package com.pritelor.screen.terms;

import androidx.fragment.app.Fragment;

import com.pritelor.core.menudrawer.MenuItemViewHolderFactory;
import com.pritelor.core.menudrawer.TabViewHolder;
import com.pritelor.screen.ScreenDescriptor;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.HtmlFragment;
import com.selbero.azimov.model2.GlobalPreferences;

/**
 * The terms of use: the page that shows them, and whether the user accepted them.
 */
public class TermsOfUseScreen implements ScreenDescriptor {

    /**
     * Whether the user accepted the terms; kept in the global preferences.
     */
    public static class State {

        private static final String PREF_ACCEPTED = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED";

        public boolean isAccepted() {
            return GlobalPreferences.getInstance().getBooleanValue(PREF_ACCEPTED, false);
        }
    }

    private final State state = new State();

    public State getState() {
        return state;
    }

    /**
     * @return the address of the terms page, empty when the event sets none
     */
    public String getUrl() {
        return Settings.getString("CONFIG_terms_of_use_url", "");
    }

    @Override
    public String getTitle() {
        return "/terms_of_use";
    }

    @Override
    public Fragment getFragment() {
        return new HtmlFragment();
    }

    @Override
    public MenuItemViewHolderFactory getHeaderConfig() {
        return TabViewHolder.FACTORY;
    }
}
