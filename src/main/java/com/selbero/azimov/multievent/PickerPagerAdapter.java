package com.selbero.azimov.multievent;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.MainCatalogFragment;
import com.selbero.azimov.fragments.MyEventsFragment;
import com.selbero.azimov.fragments.RecentEventsFragment;

/**
 * Adapter for picker pager
 * <p/>
 */
class PickerPagerAdapter extends FragmentStatePagerAdapter {

    /* tab names */
    private String[] tabNames;
    /**
     * This must be set before pages are created, since the labels are compared against its
     * strings.
     */
    private Context context;

    /**
     * Constructor
     *
     * @param fm            the manager
     * @param tabNames      the tab names
     * @param context       the context
     */
    PickerPagerAdapter(FragmentManager fm, String[] tabNames, Context context) {
        super(fm);
        this.tabNames = tabNames;
        this.context = context;
    }

    // fragment for the page at the position
    @Override
    public Fragment getItem(int position) {
        if (tabNames == null)
            return null;

        // get name
        String name = tabNames[position];

        // catalog or recent
        if (name.equalsIgnoreCase(context.getString(R.string.multievent_picker_main_all_events))) {
            // Tabs are matched by displayed label, ignoring case. A label that matches none gets
            // the catalog page, like the all-events tab.
            return createDefaultFragment();

        } else if (name.equalsIgnoreCase(context.getString(R.string.multievent_picker_main_my_events))) {
            return new MyEventsFragment();

        } else if (name.equalsIgnoreCase(context.getString(R.string.multievent_catalog_header_recently_viewed))) {
            return new RecentEventsFragment();

        } else {
            return createDefaultFragment();
        }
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

    /**
     * @return create the default fragment
     */
    protected Fragment createDefaultFragment() {
        // Used for both the all-events label and unmatched labels. Subclasses can override it to
        // swap that page.
        return new MainCatalogFragment();
    }
}
