package com.pritelor.player.controller;

import android.os.Bundle;

/**
 * A player controller that follows the lifecycle of the activity hosting it; the activity calls
 * each method from its own callback of the same name.
 */
public interface PlayerController {

    void onCreate(Bundle savedInstanceState);

    void onPostCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle bundle);

    void onRestoreInstanceState(Bundle bundle);

    /**
     * @return true when the controller consumed the back press
     */
    boolean onBackPressed();
}
