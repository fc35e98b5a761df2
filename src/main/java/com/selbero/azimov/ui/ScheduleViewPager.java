package com.selbero.azimov.ui;

import android.app.Activity;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.view.FilterTabStrip;

/**
 * The screen that hosts the schedule's day pager: its views and services.
 */
public interface ScheduleViewPager {

    Activity getActivity();

    LoaderManager getLoaderManager();

    TabLayout getTabLayout();

    ViewPager getViewPager();

    /**
     * @return the view that shows the month of the selected day
     */
    TextView getMonthText();

    /**
     * @return true when the month is shown in upper case
     */
    boolean isUppercase();

    FilterTabStrip getFilterStrip();

    void refreshOptionsMenu();
}
