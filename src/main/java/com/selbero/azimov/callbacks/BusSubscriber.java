package com.selbero.azimov.callbacks;

import android.os.Bundle;

/**
 * A part of an activity that listens on the event bus while the activity runs.
 */
public interface BusSubscriber {

    void registerBus();

    void unregisterBus();

    void onCreate(Bundle savedInstanceState);

    void onPostCreate(Bundle savedInstanceState);

    void onRestart();

    void onResume();

    void onPause();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    /**
     * @return true when the back press was handled here and goes no further
     */
    boolean onBackPressed();
}
