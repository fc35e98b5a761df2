package com.selbero.azimov;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.pritelor.core.product.Product;
import com.selbero.azimov.t.Nav;

import java.lang.ref.WeakReference;

/**
 * The application: holds the process-wide context and the resumed activity, and does the start-up
 * work that the rest of the app expects to have run.
 */
public class Controller extends Application {

    private static Controller instance;

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());

        Settings.initialize(this);
        Product.load(this);
        Nav.registerRoutes(this);
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Controller getInstance() {
        return instance;
    }

    public static Controller getApp() {
        return instance;
    }

    public static Context getCtx() {
        return getAppContext();
    }

    /**
     * @return the activity in front, or null when none is resumed
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * @return the application context with the app's theme, for inflating and styling outside an activity
     */
    public static Context getThemedContext() {
        return new ContextThemeWrapper(getAppContext(), instance.getApplicationInfo().theme);
    }

    private static class CurrentActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
