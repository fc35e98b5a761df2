/*
 * Routes the user out of the multi-event screens, either to the app's root activity after clearing
 * cached settings and the selected event, or back to the multi-event activity. Both paths read the
 * activity through a weak reference and do nothing once it has been collected.
 */
package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Intent;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.schedule.DialogHelper;
import com.selbero.azimov.services.AttendeeApi;

import java.lang.ref.WeakReference;

/**
 * Handle navigation within the multi-event module.
 */
public class ActivityNavigator {

    /* weak reference to the activity */
    private final WeakReference<Activity> activityRef;

    public ActivityNavigator(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void navigateToHome() {
        final Activity activity = activityRef.get();
        if (activity == null) return;

        // The logout dialog replaces leaving only when all three hold: a user is logged in, the
        // setting enables the prompt, and the product is not offline. If any of them is false, the
        // user goes straight home.
        if (AttendeeApi.getInstance().isLoggedIn()
                && AppSettings.isLogoutPromptOnHomeEnabled()
                && !Product.getInstance().isOfflineMode()) {

            DialogHelper.showLogoutDialog(true);

        } else {
            // clear caches
            CachePreferences.getInstance().clearAll();

            // clear current event
            StorageUtils.clearSelection();

            // and launch the root activity
            Intent intent = new Intent(Controller.getAppContext(), Loader.getMainActivityClass());
            // NEW_TASK together with CLEAR_TASK drops the whole back stack, so the root activity
            // starts alone and Back cannot return to the event screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    /*
        Open the multievent activity from anywhere in the app, clearing the activities above it.
     */
    public void openMultiEventActivity() {
        final Activity activity = activityRef.get();
        if (activity == null) return;

        Class targetClass = AppSettings.hasCustomMultiEventActivity() ?
                AppSettings.getCustomMultiEventActivity() : MEGActivity.class;

        Intent intent = new Intent(activity, targetClass);
        // CLEAR_TOP finishes the activities above an existing instance of the target class.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }


    /**
     * Launch multievent activity
     */
    public static void launchMultiEvent(final Activity activity) {
        new ActivityNavigator(activity).openMultiEventActivity();
    }
}
