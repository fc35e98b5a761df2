/*
 * Stand-in for Urban Airship's com.urbanairship.UAirship, which Maven Central does not serve. The push
 * service is not here: the stand-in keeps the channel's tags and named user in memory for the app's
 * code and sends nothing anywhere.
 */
package com.urbanairship;

import android.os.Handler;
import android.os.Looper;

import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {

    /** Told, on the main thread, when the shared instance is ready. */
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final UAirship SHARED = new UAirship();

    private final PushManager pushManager = new PushManager();
    private final NamedUser namedUser = new NamedUser();

    private UAirship() {
    }

    /** The shared instance, which here is always ready. */
    public static UAirship shared() {
        return SHARED;
    }

    /** Hands the shared instance to callback, later on the main thread. */
    public static void shared(final OnReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAirshipReady(SHARED));
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }
}
