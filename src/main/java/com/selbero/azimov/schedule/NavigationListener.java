package com.selbero.azimov.schedule;

/**
 * Told when the navigation drawer is toggled.
 */
public interface NavigationListener {

    void onNavigationToggled();
}
