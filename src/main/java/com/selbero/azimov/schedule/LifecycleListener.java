package com.selbero.azimov.schedule;

import android.app.Activity;
import android.os.Bundle;

import com.selbero.azimov.data.favorites.FavoritesManager;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.ScreenLifecycle;
import com.selbero.azimov.schedule2.DeferredAction;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ScheduleManager;

import java.lang.ref.WeakReference;

/**
 * Lifecycle hooks for an activity held through a weak reference. Hooks that need the activity
 * return early once it has been collected.
 */
public class LifecycleListener implements ScreenLifecycle {

    /**
     * The tag
     */
    private static final String TAG = ScreenLifecycle.class.getSimpleName();

    /**
     * A weak reference to the activity
     */
    private WeakReference<Activity> activityRef;


    /**
     * Create a new lifecycle listener that will handle the activity lifecycle
     */
    public LifecycleListener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Runs the default login and then the deferred action's callback, whether or not the login
     * succeeded. If the activity is gone, neither the login nor the callback runs.
     */
    @com.squareup.otto.Subscribe
    public void onLogin(final DeferredAction action) {

        // check if the activity exists
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // perform a login and signal the action callback when the login has finished
        AttendeeApi.getInstance().loginWithDefaults((androidx.fragment.app.FragmentActivity) activity, new FinishListener() {
            @Override
            public void onFinish(Boolean success) {
                action.runCallback();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger.register(this);
    }

    @Override
    public void onRestoreState(Bundle bundle) {

    }

    @Override
    public void onSaveState(Bundle bundle) {

    }

    @Override
    public void onResume() {
        // get the activity reference
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // when logged in, attach the database and log out if needed
        if (AttendeeApi.getInstance().isLoggedIn()) {
            // Only a logged-in attendee gets the database attached and the logout check.
            AttendeeApi.getInstance().attachDb();
            AttendeeApi.getInstance().logoutIfNeeded(activity);
        }

        // Pending favorite changes are flushed on every resume, before the schedule refresh.
        if (FavoritesManager.hasPendingChanges()) {
            FavoritesManager.flushPendingChanges();
        }

        // refresh the schedule manager
        ScheduleManager.getInstance().refresh();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
        Logger.register(this);
    }

    @Override
    public void onStop() {
        Logger.unregister(this);
    }

    @Override
    public void onRestart() {

        // ensure that we have an active login stored
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            // Unlike onResume, a restart runs only the logout check. It does not attach the
            // database or refresh anything.
            return;
        }

        // get the activity reference
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // logout the user if needed
        AttendeeApi.getInstance().logoutIfNeeded(activity);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
