package com.selbero.azimov.tabs;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.view.ViewCreatorTabStrip;

/**
 * Builds the view of one tab of a tab strip.
 */
public interface TabViewCreator {

    /**
     * @param position the page the tab stands for
     * @param strip    the tab strip the view goes into
     * @param adapter  the pages of the strip's pager
     */
    View createView(int position, ViewCreatorTabStrip strip, PagerAdapter adapter);
}
