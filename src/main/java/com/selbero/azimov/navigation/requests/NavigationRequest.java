package com.selbero.azimov.navigation.requests;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.t.Nav;

/**
 * Asks the current screen to switch to a fragment, posted on the bus. The fragment is either given
 * or built from a Nav when first asked for.
 */
public class NavigationRequest {

    private final Nav nav;

    private Fragment fragment;

    private final LayoutMode layoutMode;

    private boolean animated = true;

    private boolean pending;

    private boolean interstitial;

    public NavigationRequest(Nav nav) {
        this.nav = nav;
        this.layoutMode = null;
    }

    public NavigationRequest(Fragment fragment, LayoutMode layoutMode) {
        this.nav = null;
        this.fragment = fragment;
        this.layoutMode = layoutMode;
    }

    /**
     * @return the fragment to show; for a Nav, built on the first call (null when the Nav has
     *         none)
     */
    public synchronized Fragment getFragment() {
        if (fragment == null && nav != null) {
            fragment = nav.buildFragment();
        }
        return fragment;
    }

    public Nav getNav() {
        return nav;
    }

    /**
     * @return the layout mode given with the fragment, or null for a Nav
     */
    public LayoutMode getLayoutMode() {
        return layoutMode;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * Marks the request as coming from a standard intent, to be applied once the screen is ready.
     */
    public void markPending() {
        this.pending = true;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * Marks the request as showing an interstitial.
     */
    public void markInterstitial() {
        this.interstitial = true;
    }

    public boolean isInterstitial() {
        return interstitial;
    }
}
