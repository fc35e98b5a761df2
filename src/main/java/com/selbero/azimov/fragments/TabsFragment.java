/*
 * Hosts a ViewPager of child fragments under a sliding tab strip. The tabs come from a TabsLoader
 * built from this fragment's navigation in onCreate and are populated in onViewCreated, after the
 * adapter, pager and strip are wired together. Selecting a page records an analytics event with
 * that page's breadcrumb on a background executor. Back presses and panel-mode changes are
 * forwarded to child fragments that implement NavigableScreen.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.FragmentListPagerAdapter;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.schedule.TabsLoader;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.List;

/**
 * Creates a tabbed fragment interface
 */
public class TabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private FragmentListPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabsLoader tabLayoutHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created in onCreate so that it already exists when onViewCreated populates the tabs.
        tabLayoutHelper = new TabsLoader(getNavigation());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generic_tabs, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.viewPager = (ViewPager) view.findViewById(R.id.vp_fragment_viewpager);
        this.tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pts_fragment_tab_strip);

        // init the pager adapter
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager());

        // setup the view pagers
        viewPager.setAdapter(pagerAdapter);
        // Registers this fragment so onPageSelected can track analytics for each page selection.
        viewPager.addOnPageChangeListener(this);

        // setup the strip
        tabStrip.setViewPager(viewPager);
        // Makes the tabs stretch to fill the strip's width.
        tabStrip.setShouldExpand(true);

        // Styling is applied before populateTabs adds the tabs.
        TabStripStyler.apply(tabStrip);

        // populate our tabs
        tabLayoutHelper.populateTabs(pagerAdapter, viewPager, tabStrip);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // not required
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter may return null for a position; in that case no event is tracked.
        final Nav nav = pagerAdapter.getItemAt(position);
        if (nav != null) {
            // The analytics call runs on the executor from getSecondSerial rather than on the
            // calling thread.
            TaskExecutor.getSecondSerial().execute(new Runnable() {
                @Override
                public void run() {
                    Product
                            .getInstance()
                            .getAnalytics()
                            .track(new AnalyticsEvent(nav.getBreadcrumb()));
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // not required
    }

    @Override
    public boolean handleBackPress() {
        final androidx.fragment.app.Fragment activeFragment = pagerAdapter.getCurrentFragment();
        // When the current page handles back itself, its result is returned as is; super is only
        // consulted when the current page is null or not a NavigableScreen.
        if (activeFragment != null && activeFragment instanceof NavigableScreen) {
            return ((NavigableScreen) activeFragment).handleBackPress();
        }
        return super.handleBackPress();
    }

    @Override
    public void setPanelMode(LayoutMode layoutMode) {
        super.setPanelMode(layoutMode);
        // Every child fragment that implements NavigableScreen receives the new mode, not just the
        // visible page; the list from getFragments is null-checked before the loop.
        List<androidx.fragment.app.Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (androidx.fragment.app.Fragment fragment : fragments) {
                if (fragment instanceof NavigableScreen) {
                    ((NavigableScreen) fragment).setPanelMode(layoutMode);
                }
            }
        }
    }

}
