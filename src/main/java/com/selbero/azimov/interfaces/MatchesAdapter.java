package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;

/**
 * Supplies the list of a matches screen together with its header, bottom bar and empty view. It
 * follows its screen's lifecycle once registered with it.
 */
public interface MatchesAdapter extends LifecycleListener {

    /**
     * @return the adapter of the list
     */
    BaseAdapter getAdapter();

    /**
     * Shows the list's header in the parent.
     */
    void attachView(ViewGroup parent);

    /**
     * Hands over the screen's bottom bar; a null bar is ignored.
     */
    void setBottomBar(BottomBarView view);

    /**
     * @return a new view to show while the list is empty
     */
    View getView();
}
