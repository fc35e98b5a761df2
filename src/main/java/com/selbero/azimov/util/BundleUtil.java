package com.selbero.azimov.util;

import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.t.Nav;

/**
 * Carries a Nav in fragment arguments under "navigation", as a Uri, the key the fragments read it
 * back from.
 */
public class BundleUtil {

    public static void putNav(Nav nav, Bundle bundle) {
        bundle.putParcelable("navigation", nav.toUri());
        // the list screens read this one as a boolean argument (LoaderListFragment.isForceLogin)
        bundle.putBoolean("force_login", nav.isForceLogin());
    }

    /**
     * @return the Nav in the bundle, or null when there is none
     */
    public static Nav parse(Bundle bundle) {
        if (bundle != null) {
            Uri uri = bundle.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }
        }
        return null;
    }
}
