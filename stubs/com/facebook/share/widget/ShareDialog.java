/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. Facebook can't be reached here:
 * no dialog is shown and nothing is posted.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent shareContent) {
    }
}
