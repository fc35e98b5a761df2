package com.selbero.azimov.callbacks;

import android.os.Bundle;

/**
 * Receives the lifecycle of an activity.
 */
public interface ActivityCallbacks {

    void onCreate(Bundle savedInstanceState);

    void onPostCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    /**
     * @return true when the back press was handled here and goes no further
     */
    boolean onBackPressed();
}
