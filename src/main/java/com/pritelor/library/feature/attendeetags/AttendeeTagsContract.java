package com.pritelor.library.feature.attendeetags;

import android.os.Bundle;

import com.selbero.azimov.interfaces.MatchesAdapter;

/**
 * The attendee tags list of a matches screen, driven by the screen's lifecycle.
 */
public interface AttendeeTagsContract extends MatchesAdapter {

    /**
     * Loads the list again.
     */
    void refresh();

    /**
     * Called when the list is shown.
     */
    void onShow();

    void onCreate(Bundle savedState);

    void onRestoreState(Bundle state);

    void onSaveState(Bundle outState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * @return true when the list keeps its state over a configuration change
     */
    boolean shouldRetainState();
}
