package com.selbero.azimov.interfaces;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Adds items to a screen's options menu and handles them while attached to an activity.
 */
public interface MenuHandler {

    /**
     * Attaches the handler to the activity the screen is shown in.
     */
    void attach(Activity activity);

    /**
     * Detaches the handler from its activity.
     */
    void detach();

    /**
     * Adds the handler's items to the menu.
     */
    void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
}
