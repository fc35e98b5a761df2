/*
 * Describes a screen by its title, the Fragment that shows it, and the factory for its menu-drawer
 * header.
 */
package com.pritelor.screen;

import androidx.fragment.app.Fragment;

import com.pritelor.core.BaseScreen;
import com.pritelor.core.menudrawer.MenuItemViewHolderFactory;

public interface ScreenDescriptor extends BaseScreen {
    public String getTitle();
    public Fragment getFragment();
    public MenuItemViewHolderFactory getHeaderConfig();
}
