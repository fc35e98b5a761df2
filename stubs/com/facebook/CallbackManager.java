/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager: hands activity results on to the
 * callbacks registered with it. Facebook sign-in can't be had here, so no result is ever one of its
 * own; see FacebookSdk.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result belonged to a registered callback. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes callback managers. */
    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
