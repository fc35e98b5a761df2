package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selbero.azimov.Loader;

/**
 * Small actions on the current activity; each ignores a null activity.
 */
public class ActivityUtils {

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Closes the activity, with its soft keyboard, returning to the screen under it.
     */
    public static void dismissActivity(Activity activity) {
        hideKeyboard(activity);
        finishActivity(activity);
    }

    /**
     * Rebuilds the activity so its screens reload their data.
     */
    public static void refresh(Activity activity) {
        if (activity != null) {
            activity.recreate();
        }
    }

    /**
     * Starts the app again from its main screen, dropping every open screen.
     */
    public static void restartApp(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, Loader.getMainActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                AppUtil.hideKeyboard(activity, focus);
            }
        }
    }
}
