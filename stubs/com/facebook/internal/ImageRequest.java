/*
 * Stand-in for the Facebook SDK's com.facebook.internal.ImageRequest, of which the app uses
 * getProfilePictureUri. Facebook's servers can't be reached here, so there is no picture: the URI is
 * empty.
 */
package com.facebook.internal;

import android.net.Uri;

public final class ImageRequest {

    private ImageRequest() {
    }

    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.EMPTY;
    }
}
