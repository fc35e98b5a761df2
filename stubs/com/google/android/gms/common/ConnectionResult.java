/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the outcome of
 * connecting to a Play services API. Play services is not here; see GoogleApiAvailability.
 */
package com.google.android.gms.common;

/**
 * A connection outcome: its error code, 0 for success.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
