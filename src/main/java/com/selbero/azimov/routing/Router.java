package com.selbero.azimov.routing;

import com.selbero.azimov.t.Nav;

/**
 * Turns navigation targets into URLs.
 */
public final class Router {

    private static final Router INSTANCE = new Router();

    private Router() {
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    /**
     * @return the full URL of the target, with the app's scheme and host once routes are
     * registered
     */
    public String buildUrl(Nav nav) {
        return nav.toUrl(true);
    }
}
