package com.selbero.azimov.interfaces;

import android.os.Bundle;

import com.selbero.azimov.util.feedback.SnackbarBuilder;

/**
 * The database download presenter as its screen drives it: the screen's lifecycle, the progress
 * of the download, and the dismissal of the download prompt.
 */
public interface PresenterCallbacks extends ProgressListener, SnackbarBuilder.SnackbarCallback {

    /**
     * Switches to a downloaded database that is waiting.
     */
    void checkDatabase();

    /**
     * Updates the schedule from the URL.
     */
    void scheduleUpdate(String url);

    void onCreate(Bundle savedInstanceState);

    void onActivityCreated(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveState(Bundle outState);

    void onRegisterBus();

    void onUnregisterBus();

    /**
     * @return true when the back press was handled here and goes no further
     */
    boolean handlesBackPressed();
}
