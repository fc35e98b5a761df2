package com.selbero.azimov.interfaces;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.selbero.azimov.navigation.requests.NavigationRequest;
import com.selbero.azimov.schedule.NavigationListener;

/**
 * Controls the left and right side panels of a screen, following the screen's lifecycle.
 */
public interface PanelController {

    void onCreate(Bundle savedInstanceState);

    void onActivityCreated(Bundle savedInstanceState);

    void onPostCreate();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void registerBus();

    void unregisterBus();

    /**
     * @return true when the menu item was handled
     */
    boolean onOptionsItemSelected(MenuItem item);

    /**
     * @return true when the back press was handled here and goes no further
     */
    boolean onBackPressed();

    /**
     * Closes the left panel when open, else tells the navigation listener.
     */
    void toggleDrawer();

    /**
     * @param gravity the side of the panel, as a {@link android.view.Gravity} value
     */
    boolean isDrawerOpen(int gravity);

    void setNavigationListener(NavigationListener navigationListener);

    /**
     * Sets up the panels for the screen the request switches to.
     */
    void onFragmentSwitch(NavigationRequest request);
}
