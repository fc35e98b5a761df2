/*
 * Base for screens that page through subclass-supplied pages with a sliding tab strip. setupPager,
 * run from onViewCreated, binds the createAdapter result to the pager and the strip, picks the
 * starting page and hides the strip when there is at most one page. getFragmentAt finds a page's
 * fragment through the adapter or by its tag in the child fragment manager. The page-change
 * callbacks are empty hooks.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Base fragment that shows a view pager with a sliding tab strip
 */
public abstract class TabStripPagerFragment extends BaseFragment
implements ViewPager.OnPageChangeListener {
    
    protected ViewPager pager;
       
    protected PagerAdapter adapter;
    protected PagerSlidingTabStrip tabStrip;
      
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabstrip_pager, null); 
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPager(view);
    }
    
    protected void setupPager(View view) {
        adapter = createAdapter();
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        pager.setAdapter(adapter);
   
        tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        TabStripStyler.apply(tabStrip);
        tabStrip.setViewPager(pager);
        // Page changes reach this fragment through the tab strip's listener.
        tabStrip.setOnPageChangeListener(this);
        
        // The argument position is applied first, and a navigation tab of 0 or more then overrides
        // it. Example: argument 2 with nav tab 0 opens page 0, while nav tab -1 keeps page 2.
        if (getArguments() != null && getArguments().containsKey("KEY_SELECTED_TAB_POSITION")) {
            int position = getArguments().getInt("KEY_SELECTED_TAB_POSITION", 0);
            pager.setCurrentItem(position);
        }       
        Nav nav = getNavigation();
        if (nav!=null) {
            int pos  = nav.getSelectedTab();
            if (pos > -1) {
                pager.setCurrentItem(pos);
            }
        }
            
        // The strip is visible only when adapter.getCount() is above 1; otherwise it is removed from the
        // layout.
        if (adapter.getCount() > 1) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
        }

        tabStrip.setShouldExpand(true);
    }
    
    protected abstract PagerAdapter createAdapter();
    
    public Fragment getCurrentFragment() {
        // Needs pager, so it works only after setupPager has run.
        return getFragmentAt(pager.getCurrentItem());
    }
    
    public Fragment getFragmentAt(int position) {
        if (adapter instanceof androidx.fragment.app.FragmentStatePagerAdapter) {
            // For a FragmentStatePagerAdapter, instantiateItem returns the fragment the adapter
            // holds for that position, creating one if none exists.
            return (Fragment) adapter.instantiateItem(pager, position);
        } else {
            String tag = makeFragmentTag(pager.getId(), position);        
            // Returns null when no fragment with that tag has been added.
            return getChildFragmentManager().findFragmentByTag(tag);
        }
    }
    
    /**
     * Returns the fragment tag for given view id and position
     */
    public static String makeFragmentTag(int viewId, int position) {
        // Same format FragmentPagerAdapter uses for its page tags: view id 2131 and position 1
        // give "android:switcher:2131:1".
        return "android:switcher:" + viewId + ":" + position;
    }

    /*
     * ViewPager listener implementation
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
        
}
