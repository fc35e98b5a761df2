/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException,
 * thrown when Play services needs an install or update the user could make. Play services is not here;
 * the stand-ins never throw it.
 */
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
    }
}
