/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginResult: what a successful sign-in gives.
 * Facebook sign-in can't be had here; see LoginManager.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
