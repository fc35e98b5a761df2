/*
 * Gives the settings screen to ScreenDescriptor callers: the title "/settings", a new
 * SettingsFragment on each getFragment call, and the same tab header factory as the login screen.
 */
package com.pritelor.screen.settings;

import androidx.fragment.app.Fragment;

import com.pritelor.core.menudrawer.MenuItemViewHolderFactory;
import com.pritelor.core.menudrawer.TabViewHolder;
import com.selbero.azimov.fragments.SettingsFragment;

/**
 * The settings screen of the app.
 */
public class ScreenSettingsImpl implements ScreenSettings {

    @Override
    public String getTitle() {
        return "/settings";
    }

    @Override
    public Fragment getFragment() {
        return new SettingsFragment();
    }

    @Override
    public MenuItemViewHolderFactory getHeaderConfig() {
        return TabViewHolder.FACTORY;
    }
}
