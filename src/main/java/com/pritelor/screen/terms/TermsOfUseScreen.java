package com.pritelor.screen.terms;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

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

        /**
         * @return true when the user accepted the terms, or when the event has no terms page
         */
        public boolean isAccepted() {
            return GlobalPreferences.getInstance().getBooleanValue(PREF_ACCEPTED, false)
                    || TextUtils.isEmpty(Settings.getString("CONFIG_terms_of_use_url", ""));
        }

        /**
         * Records the acceptance that the terms page sends back to the app: its link to
         * /terms_of_use with accepted=1. The intent then carries the page's redirect, if any.
         *
         * @param intent the intent that started the app
         */
        public void acceptFrom(Intent intent) {
            Uri link = intent == null ? null : intent.getData();
            if (link != null && "/terms_of_use".equals(link.getPath())
                    && "1".equals(link.getQueryParameter("accepted"))) {
                GlobalPreferences.getInstance().putBooleanValue(PREF_ACCEPTED, true);
                String redirect = link.getQueryParameter("redirect");
                intent.setData(TextUtils.isEmpty(redirect) ? null : Uri.parse(redirect));
            }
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
