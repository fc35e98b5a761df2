/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog. Facebook can't be reached
 * here: no dialog is shown and no request is sent.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

public final class GameRequestDialog {

    private GameRequestDialog() {
    }

    public static void show(Activity activity, GameRequestContent content) {
    }
}
