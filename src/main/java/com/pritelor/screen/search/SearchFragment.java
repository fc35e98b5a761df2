/*
 * Runs a tabbed search screen: TabsLoader fills SearchTabsAdapter from the navigation's tab
 * config, and a SearchView in the options menu edits searchText. Each search goes through the
 * handler's MESSAGE_SEARCH, and every scheduling call removes the pending one first, so at most
 * one search is waiting. When the handler runs, it searches only the current tab's SearchScreen
 * with the latest searchText. Typing waits for the configured delay. Submit, page selection and
 * restoring the query search at once. The adapter's first finishUpdate triggers the first search
 * through onInitialized.
 */
package com.pritelor.screen.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.pritelor.screen.search2.SearchScreen;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Screen is filtered down by the search text.
 */
public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener, SearchTabsAdapter.Listener {
    /**
     * The key is prefixed with the class name so it stays apart from other entries in the same
     * state bundle.
     */
    private final String searchTextKey = SearchFragment.class.getName() + ".EXTRA_SEARCH_TEXT";
    /**
     * The only message code the handler acts on; removeMessages uses it to drop pending searches.
     */
    private final int MESSAGE_SEARCH = 1;

    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;

    protected TabsLoader tabsLoader;
    protected SearchTabsAdapter pagerAdapter;

    protected SearchView searchView;
    /**
     * Replaced in onCreate by the saved text or the navigation's search term.
     */
    protected String searchText = "";
    @Deprecated
    protected boolean queryDirty = false;

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SEARCH) {
                // Null while the current tab's fragment has no recorded tag, and then the search
                // is skipped.
                SearchScreen searchFragment = pagerAdapter.getSearchFragment(viewPager.getCurrentItem());
                if (searchFragment != null) {
                    String newText = searchText;
                    // Text below the minimum is searched as empty: with a minimum of 3, "ab"
                    // becomes "" and null becomes "".
                    if (newText == null || newText.length() < AppSettings.getMinSearchLength()) {
                        newText = "";
                    }

                    searchFragment.search(newText);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Nav navigation = getNavigation();
        // Without navigation, the default /search route supplies the tab config and search term.
        if (navigation == null) {
            navigation = new Nav("/search");
        }
        tabsLoader = new TabsLoader(navigation);

        // Saved text wins over the navigation's term; if the key is absent, the current searchText
        // is kept.
        if (savedInstanceState != null) {
            // Restore
            searchText = savedInstanceState.getString(searchTextKey, searchText);
        } else {
            // Fresh start
            searchText = navigation.getSearchTerm();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.vp_fragment_viewpager);
        tabStrip = view.findViewById(R.id.pts_fragment_tab_strip);

        // The child fragment manager makes the tab fragments belong to this fragment;
        // getSearchFragment and setPanelMode look them up there.
        pagerAdapter = new SearchTabsAdapter(getChildFragmentManager());
        pagerAdapter.setListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        TabStripStyler.apply(tabStrip);

        // Runs after the adapter is attached, so setTabs and setCurrentItem act on the live pager.
        tabsLoader.populate(pagerAdapter, viewPager, tabStrip);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // build the search view
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                // The SearchView is used only through the query listener, not through searchable
                // configuration.
                searchView.setSearchableInfo(null);
                searchView.setOnQueryTextListener(this);

                if (AppUtil.isNotEmpty(searchText)) {
                    setQueryWhenVisible(searchText);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending searches and detaches the listener, so no search runs until onResume() reattaches
        // it.
        cancelPendingSearch();

        if (null != searchView) {
            searchView.setOnQueryTextListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reattaches what onPause removed and reapplies the stored text, which also searches at
        // once.
        if (null != searchView) {
            searchView.setOnQueryTextListener(this);
            if (AppUtil.isNotEmpty(searchText)) {
                setQueryWhenVisible(searchText);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the current search text
        outState.putString(searchTextKey, searchText);
    }

    @Override
    public void onPageSelected(int position) {
        SearchScreen searchFragment = pagerAdapter.getSearchFragment(position);
        if (searchFragment != null) {
            // A newly selected tab is searched at once with the current text, and any pending
            // delayed search is dropped.
            performSearch();

            final Nav nav = searchFragment.getNavigation();
            if (nav != null) {
                // The analytics event is tracked on the serial executor, not inline in the page
                // callback.
                TaskExecutor.getSerial().execute(() -> trackTabSelection(nav));
            }
        }
    }

    private static void trackTabSelection(Nav nav) {
        Product.getInstance().getAnalytics().track(
                new AnalyticsEvent("Search", "Search Tab Selected", nav.getDisplayTitle())
        );
    }

    @Override
    public boolean handleBackPress() {
        // The current tab gets the back press first; the base class handles it only when no tab
        // fragment is found.
        SearchScreen fragment = pagerAdapter.getSearchFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            return fragment.handleBackPress();
        }
        return super.handleBackPress();
    }

    @Override
    public void setPanelMode(LayoutMode layoutMode) {
        super.setPanelMode(layoutMode);

        // Pass the layout mode on to all child fragments
        for (androidx.fragment.app.Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof NavigableScreen) {
                ((NavigableScreen) fragment).setPanelMode(layoutMode);
            }
        }
    }

    /**
     * The query was submitted.
     *
     * @param text text to search for
     */
    @Override
    public boolean onQueryTextSubmit(String text) {
        searchText = text;
        performSearch();
        // Returning false leaves the SearchView to perform its default submit action as well.
        return false;
    }

    /**
     * Searches the current fragment after a delay once the user has modified the query.
     * Pausing the fragment cancels pending scheduled searches.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchText = newText;
        // The delay setting is in seconds: 0.5 gives 500 ms. Each keystroke removes the pending
        // search, so a search runs only after typing pauses.
        scheduleSearch((long) (AppSettings.getSearchDelaySeconds() * 1000f));
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onInitialized() {
        // Select the current tab once the pager has started, so its fragment gets the query.
        viewPager.post(this::selectCurrentTab);
    }

    /**
     * Selects the current tab and hence starts the search for it.
     */
    private void selectCurrentTab() {
        // Routes through onPageSelected, so the first tab gets the same search and tracking as a
        // swipe.
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Sets the query on the search view by posting the update to it.
     *
     * @param searchText The query string
     */
    protected void setQueryWhenVisible(final String searchText) {
        final String query = searchText;
        // The update is posted to the SearchView's queue and skipped when there is no view or the
        // text is empty.
        if (null != searchView && AppUtil.isNotEmpty(query)) {
            searchView.post(() -> applyQuery(query));
        }
    }

    private void applyQuery(String searchText) {
        // setQuery can fire onQueryTextChange and schedule a delayed search; performSearch below
        // removes it and searches at once.
        searchView.setQuery(searchText, false);
        searchView.setIconified(false);
        searchView.clearFocus();
        performSearch();
    }

    /**
     * Performs a search on the current fragment. This clears any pending scheduled searches.
     */
    protected void performSearch() {
        cancelPendingSearch();
        // The search runs when the handler takes the message on a later looper pass, not inside
        // this call.
        handler.sendEmptyMessage(MESSAGE_SEARCH);
    }

    /**
     * Schedules a new search to be performed in about "delay" milliseconds. Clears any previously scheduled searches
     *
     * @param delay The delay for the search in milliseconds
     */
    protected void scheduleSearch(long delay) {
        cancelPendingSearch();
        handler.sendEmptyMessageDelayed(MESSAGE_SEARCH, delay);
    }

    /**
     * Cancels any pending scheduled searches
     */
    protected void cancelPendingSearch() {
        handler.removeMessages(MESSAGE_SEARCH);
    }
}
