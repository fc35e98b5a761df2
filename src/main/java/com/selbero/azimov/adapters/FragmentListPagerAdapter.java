package com.selbero.azimov.adapters;

import android.view.ViewGroup;

import com.selbero.azimov.t.Nav;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic fragment view pager adapter
 */
public class FragmentListPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    // the items
    private List<Nav> items = new ArrayList<>();

    // the current fragment
    private androidx.fragment.app.Fragment currentFragment = null;

    /**
     * Constructor
     *
     * @param fm the fragment manager
     */
    public FragmentListPagerAdapter(final androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    public Nav getItemAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position);
    }

    @Override
    public androidx.fragment.app.Fragment getItem(final int i) {
        // get nav item
        Nav item = items.get(i);
        // A null entry gives a null fragment here and an empty title in getPageTitle().
        return item != null ? item.buildFragment() : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        Nav item = items.get(position);
        return item != null ? item.getDisplayTitle() : "";
    }

    /**
     * Sets the new adapter items
     *
     * @param items the new list of nav items
     */
    public void setItems(final List<Nav> items) {
        if (items != null) {
            // The caller's list is stored as is, so later changes to it affect the adapter.
            this.items = items;

        } else {
            // If the current list came from a caller, that caller's list is emptied.
            this.items.clear();
        }
        // refresh
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        // The superclass runs first; then the object passed in becomes the current fragment.
        super.setPrimaryItem(container, position, object);

        // save the current fragment
        androidx.fragment.app.Fragment activeFragment = (androidx.fragment.app.Fragment) object;
        if (activeFragment != currentFragment) {
            currentFragment = activeFragment;
        }
    }

    /**
     * Returns the current fragment
     *
     * @return the fragment at the current position
     */
    public androidx.fragment.app.Fragment getCurrentFragment() {
        return currentFragment;
    }
}
