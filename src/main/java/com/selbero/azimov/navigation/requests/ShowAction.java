package com.selbero.azimov.navigation.requests;

import com.selbero.azimov.t.Nav;

/**
 * Posted on the bus to show the alert that a navigation carries.
 */
public class ShowAction {

    private final Nav nav;

    public ShowAction(Nav nav) {
        this.nav = nav;
    }

    public Nav getNav() {
        return nav;
    }
}
