package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;

/**
 * Supplies the content of a list screen: its adapter, header, empty view and bottom bar.
 */
public interface ListScreenController extends ScreenLifecycle {

    BaseAdapter getAdapter();

    /**
     * Adds the list's header to the parent.
     */
    void createHeader(ViewGroup listParent);

    /**
     * @return the view shown while the list is empty
     */
    View getEmptyView();

    void setupBottomBar(BottomBarView bar);
}
