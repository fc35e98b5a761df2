package com.selbero.azimov.interfaces;

import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;

/**
 * The screen that hosts the sections of a details page (DetailsFragment).
 */
public interface ContentHost {

    FragmentActivity getActivity();

    /**
     * The navigation that opened the screen.
     */
    Nav getNavigation();

    /**
     * A weak reference to the hosting fragment, e.g. to start dialogs for a result.
     */
    WeakReference<Fragment> getWeakRef();

    IBinder getWindowToken();

    BottomBarView getBottomBarView();

    void setBottomBarVisible(boolean visible);

    LayoutMode getLayoutMode();

    /**
     * Passes the host screen's lifecycle events on to a section.
     */
    void register(LifecycleListener helper);
}
