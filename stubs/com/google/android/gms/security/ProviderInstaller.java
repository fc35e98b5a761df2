/*
 * Stand-in for Google Play services' com.google.android.gms.security.ProviderInstaller, which would
 * install Play services' own security provider. Play services is not here: the stand-in installs
 * nothing, so the platform's own providers stay in use, and reports success.
 */
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {

    /** Told, on the main thread, how an asynchronous install went. */
    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    private ProviderInstaller() {
    }

    /** Does nothing: the platform's providers are kept. */
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }

    /** Installs nothing and tells the listener, later on the main thread, that the install succeeded. */
    public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onProviderInstalled);
    }
}
