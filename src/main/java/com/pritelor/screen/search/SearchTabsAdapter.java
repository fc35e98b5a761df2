/*
 * Pager adapter that maps each tab Nav to a SearchScreen fragment built by the Nav. It records the
 * tag of each fragment it instantiates by position, so getSearchFragment can find the live
 * fragment through the fragment manager. After the first finishUpdate it notifies the listener
 * once.
 */
package com.pritelor.screen.search;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pritelor.screen.search2.SearchScreen;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchTabsAdapter extends FragmentPagerAdapter {

    private List<Nav> tabs = new ArrayList<>();
    /**
     * Position-to-tag map filled in instantiateItem; it is not cleared when the tabs change.
     */
    private SparseArray<String> fragmentTags = new SparseArray<>();
    private final FragmentManager fragmentManager;
    /**
     * Makes onInitialized fire only once, after the first finishUpdate.
     */
    private boolean initialized = false;
    private Listener listener;

    public SearchTabsAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    public Nav getTab(int position) {
        // Out-of-range positions give null, and callers read that as no tab.
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        return tabs.get(position);
    }

    public SearchScreen getSearchFragment(int position) {
        String tag = fragmentTags.get(position);
        if (AppUtil.isNotEmpty(tag)) {
            androidx.fragment.app.Fragment f = fragmentManager.findFragmentByTag(tag);
            if (f != null) {
                // Lookup also turns off the found screen's initial search. Null comes back when no tag was
                // recorded yet or the tag no longer resolves.
                if (f instanceof SearchScreen) {
                    SearchScreen searchFragment = ((SearchScreen) f);
                    searchFragment.setInitialSearchDisabled(true);
                    return searchFragment;
                }
            }
        }
        return null;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        Nav tab = getTab(position);
        if (tab != null) {
            // Only SearchScreen fragments are returned; any other result becomes null.
            androidx.fragment.app.Fragment fragment = tab.buildFragment();
            if (fragment instanceof SearchScreen) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Nav tab = getTab(position);
        if (tab != null) {
            return tab.getDisplayTitle();
        }
        // Positions without a tab get an empty title instead of null.
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) super.instantiateItem(container, position);
        if (fragment != null) {
            // The tag the fragment manager assigned is kept so getSearchFragment can look it up
            // later.
            fragmentTags.put(position, fragment.getTag());
        }
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (!initialized) {
            initialized = true;
            if (listener != null) {
                listener.onInitialized();
            }
        }
    }

    public void setTabs(List<Nav> tabs) {
        if (tabs != null) {
            // The given list is kept by reference, not copied; null empties the current list
            // instead.
            this.tabs = tabs;
        } else {
            this.tabs.clear();
        }

        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onInitialized();
    }
}
