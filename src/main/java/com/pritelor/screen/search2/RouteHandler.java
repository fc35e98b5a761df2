package com.pritelor.screen.search2;

import com.selbero.azimov.t.Nav;

/**
 * Creates the search screen for a navigation.
 */
public interface RouteHandler {

    /**
     * @return the screen, or null when there is none for the navigation
     */
    SearchScreen createScreen(Nav nav);
}
