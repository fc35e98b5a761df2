/*
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability. Play
 * services is a device service that is not here, and the stand-in says so (SERVICE_MISSING): the
 * app's own code goes on without it (start-up skips the upgrade prompt, as no error can be resolved
 * here; the advertising id is not asked for; the scanner shows the error dialog and goes on).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Answers the availability questions the app asks about Play services.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always SERVICE_MISSING: Play services is not installed here. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    /** Nothing can be installed or updated here, so no error is one the user could resolve. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** A plain dialog that tells the user Play services can't be had here, with the error code. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available on this device (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
