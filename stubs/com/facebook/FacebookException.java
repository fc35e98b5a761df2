/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException: an error from the SDK. Facebook
 * sign-in can't be had here; see FacebookSdk.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
