package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.selbero.azimov.tabs.TabViewCreator;

/**
 * Handles view creation via a view creator
 */
public class ViewCreatorTabStrip extends PagerSlidingTabStrip {

    /** The view creator used for the tabs */
    private TabViewCreator viewCreator;

    public ViewCreatorTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewCreator (TabViewCreator viewCreator) {
        this.viewCreator = viewCreator;
    }

    /**
     * viewCreator stays null until setViewCreator() is called, so it must be set before the strip
     * creates its tabs.
     */
    @Override
    protected View createTab(int position) {
        // DELEGATION
        return viewCreator.createView(position, this, pager.getAdapter());
    }
}
