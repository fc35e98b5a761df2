package com.selbero.azimov.fragments;

import com.selbero.azimov.t.Nav;

/**
 * A screen asks for updates of what its navigation shows.
 */
public class NavRequest {

    private final Nav navigation;

    public NavRequest(Nav navigation) {
        this.navigation = navigation;
    }

    public Nav getNavigation() {
        return navigation;
    }
}
