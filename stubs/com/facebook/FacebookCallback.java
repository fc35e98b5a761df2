/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookCallback: told how a Facebook operation ended.
 * Facebook sign-in can't be had here; see FacebookSdk.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
