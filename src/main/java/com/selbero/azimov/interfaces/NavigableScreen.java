package com.selbero.azimov.interfaces;

import android.content.Context;

import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.t.Nav;

/**
 * A fragment shown for a navigation target. Its back press goes through
 * {@link #handleBackPress()}.
 */
public interface NavigableScreen extends BackPressHandler {

    /**
     * @return the title of the screen
     */
    CharSequence getTitle();

    /**
     * @return the application context
     */
    Context getAppContext();

    /**
     * @return the pane this screen is shown in
     */
    LayoutMode getPanelMode();

    void setPanelMode(LayoutMode layoutMode);

    /**
     * @return the navigation target this screen shows
     */
    Nav getNavigation();

    /**
     * @return the fragment for the right drawer (e.g. the screen's filters), or null for none
     */
    androidx.fragment.app.Fragment getHostFragment();

    /**
     * @return the activity the screen is attached to
     */
    androidx.fragment.app.FragmentActivity getActivity();

    /**
     * @return the context the screen is attached to
     */
    Context getContext();
}
