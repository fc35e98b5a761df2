/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk. Facebook sign-in is a service that can't be
 * had here: the stand-in SDK talks to no server, and the user is not signed in unless the app's own
 * code sets an access token (see AccessToken).
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** The stand-in logs nothing, so there is nothing to switch. */
    public static void setIsDebugEnabled(boolean enabled) {
    }

    /** The stand-in has nothing to set up. */
    public static void sdkInitialize(Context context) {
    }
}
