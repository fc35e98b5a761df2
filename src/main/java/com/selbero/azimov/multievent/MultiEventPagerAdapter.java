/*
 * Builds the pages of the multi-event tab strip from a Bundle. The tab names set the page count
 * and titles, and the category is copied into each page's arguments together with a sort order
 * chosen per page.
 */
package com.selbero.azimov.multievent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.fragments.CategoryEventsFragment;
import com.selbero.azimov.fragments.LocationEventsFragment;
import com.selbero.azimov.fragments.SplitEventsFragment;

/**
 * Page adapter
 * <p/>
 */
public class MultiEventPagerAdapter extends FragmentStatePagerAdapter {

    /* tab names */
    private final String[] tabNames;

    /* category */
    private final int category;

    /**
     * Constructor
     *
     * @param fm   the manager
     * @param args the args
     */
    MultiEventPagerAdapter(FragmentManager fm, Bundle args) {
        super(fm);
        this.tabNames = args.getStringArray("KEY_ARRAY_NAMES");
        // The category falls back to -1 when the Bundle has no entry. The tab names may be null.
        this.category = args.getInt("EXTRA_CATEGORY", -1);
    }

    // fragment for the page at the position
    @Override
    public Fragment getItem(int position) {
        if (tabNames == null) return null;
        Fragment fragment = null;
        Bundle args = new Bundle();
        args.putInt("EXTRA_CATEGORY", category);

        // The position picks both the fragment type and its sort order: 0 is split by date, 1 is
        // location by distance, and 2 is category by name. Any other position, such as 3 when four
        // names are given, leaves the fragment null, and null is returned.
        switch (position) {
            case 0:
                fragment = new SplitEventsFragment();
                args.putSerializable("EXTRA_SORT", PidTable.SortOrder.DATE);
                break;
            case 1:
                fragment = new LocationEventsFragment();
                args.putSerializable("EXTRA_SORT", PidTable.SortOrder.DISTANCE);
                break;
            case 2:
                fragment = new CategoryEventsFragment();
                args.putSerializable("EXTRA_SORT", PidTable.SortOrder.NAME);
                break;
        }

        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    // page count
    @Override
    public int getCount() {
        return tabNames.length;
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        return tabNames[position];
    }
}
