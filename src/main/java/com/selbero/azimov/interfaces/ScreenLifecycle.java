package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * Receives the lifecycle of an activity.
 */
public interface ScreenLifecycle {

    void onCreate(Bundle bundle);

    void onRestoreState(Bundle bundle);

    void onSaveState(Bundle bundle);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * @return true when the back press was handled here and goes no further
     */
    boolean onBackPressed();
}
