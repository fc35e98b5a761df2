/*
 * Builds the networking tab pager from a JSON tab configuration, falling back to the default
 * configuration and finally to a single attendee tab. getTabs parses the configuration once into
 * the tabs list, which the pager adapter, deep link tab selection and analytics tracking all index
 * by position. Each page fragment is created from its TabType and receives this fragment's
 * arguments, so every child reads the same navigation. Back presses go to the current child when
 * it is a NavigableScreen, and panel mode changes reach every NavigableScreen child.
 */
package com.selbero.azimov.fragments;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.beacon.BeaconService;
import com.pritelor.config.AppSettings;
import com.pritelor.core.fragment.aroundme.AroundMeFragment;
import com.pritelor.core.product.Product;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.util.Logger;

/**
 * A fragment that allows the users to switch between the attendee list
 * and Facebook and LinkedIn attendees
 */
public class AttendeeTabsFragment extends TabStripPagerFragment {

    /**
     * Tag
     */
    private static final String TAG = "k";

    /**
     * The tab definitions
     */
    private List<TabEntry> tabs;

    @Override
    protected androidx.viewpager.widget.PagerAdapter createAdapter() {
        // The child fragment manager is used so the tab pages are nested inside this fragment.
        return new TabPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The position indexes the same tab list the adapter uses, so the tracked type matches the
        // page shown.
        trackTabSelection(getTabs().get(position).tabType);
    }

    @Override
    protected void setupPager(View v) {
        super.setupPager(v);

        // check if we have a deep link to open a specific tab
        Nav nav = getNavigation();
        if (nav != null) {
            String tab = nav.getTab();
            // The deep link tab name is matched to enum names ignoring case, so "matches" selects
            // the position of the MATCHES tab; with no match the pager stays on its current page.
            if (!TextUtils.isEmpty(tab)) {
                int index = 0;
                for (TabEntry entry : getTabs()) {
                    if (entry.tabType.name().equalsIgnoreCase(tab)) {
                        pager.setCurrentItem(index);
                        break;
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Track the tab selection
     *
     * @param type the type of tab selected
     */
    private void trackTabSelection(final TabType type) {

        final Nav nav = getNavigation();

        // Facebook and LinkedIn friend tabs share one label; an event is posted only when a label
        // was set.
        String label = "";
        switch (type) {
            case ATTENDEES:
                label = "Networking View Attendee List";
                break;
            case FB_FRIENDS:
            case LI_FRIENDS:
                label = "Networking View Friends List";
                break;
            case AROUND_ME_VENUE:
                label = "Networking View Venue List";
                break;
            case MATCHES:
                label = "Networking View Matches List";
                break;
        }

        if (label.length() > 0) {
            postEvent(new AnalyticsEvent2(nav, label, null));
        }


    }

    /**
     * Get the tab configuration
     */
    private List<TabEntry> getTabs() {

        // The list is built on first use and then reused, so changes to the settings afterwards do
        // not alter the tabs.
        if (tabs == null) {

            String configJson = AppSettings.getAttendeeTabsConfig();
            if (TextUtils.isEmpty(configJson)) {
                configJson = AppSettings.getDefaultAttendeeTabsConfig();
            }

            // parse the tab config
            if (!TextUtils.isEmpty(configJson)) {

                try {

                    JSONArray array;
                    // Accepts either an object holding a "tabs" array, such as
                    // {"tabs":[{"name":"All","type":"attendees"}]}, or a bare array of tab
                    // objects.
                    if (configJson.startsWith("{")) {
                        JSONObject configObject = new JSONObject(configJson);
                        array = configObject.getJSONArray("tabs");
                    } else {
                        array = new JSONArray(configJson);
                    }

                    tabs = new ArrayList<>(configJson.length());
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject tabObject = array.getJSONObject(i);
                        // A missing "name" throws JSONException, which resets tabs to empty, so
                        // tabs parsed before it are dropped and the single default tab is used.
                        String title = tabObject.getString("name");

                        try {

                            // Upper-casing with Locale.US maps "li_friends" to LI_FRIENDS; an
                            // unknown type makes valueOf throw, and only that tab is logged and
                            // skipped.
                            String typeName = tabObject.getString("type").toUpperCase(Locale.US);
                            TabType type = TabType.valueOf(typeName);

                            // The venue tab is kept only when the beacon service configuration
                            // reports around-me as available.
                            if (type != TabType.AROUND_ME_VENUE || Product.getInstance().getComponent(BeaconService.class).getConfig().isAroundMeAvailable()) {
                                tabs.add(new TabEntry(title, type));
                            }

                        } catch (IllegalArgumentException e) {
                            Logger.error(TAG, "Invalid tag name", e);
                        }

                    }

                } catch (JSONException e) {
                    Logger.error(TAG, "Error when parsing CONFIG_attendee_tabs", e);
                    tabs = new ArrayList<>();
                }

            } else {
                tabs = new ArrayList<>();
            }

        }

        // force one tab if no tabs are specified
        if (tabs.isEmpty()) {
            // Ensures getCount is never zero; the fallback tab has an empty title.
            tabs.add(new TabEntry("", TabType.ATTENDEES));
        }

        return tabs;
    }

    /**
     * The tab types
     */
    private enum TabType {
        ATTENDEES, FB_FRIENDS, LI_FRIENDS, MATCHES, AROUND_ME_VENUE
    }

    /**
     * A tab entry
     */
    private static class TabEntry {
        String title;
        TabType tabType;

        private TabEntry(String title, TabType tabType) {
            this.title = title;
            this.tabType = tabType;
        }
    }

    /**
     * A fragment pager adapter for tabs
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabs().get(position).title;
        }

        @Override
        public int getCount() {
            return getTabs().size();
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {

            // A new fragment is built for the tab type and given this fragment's arguments, so
            // children can read the same navigation deep link.
            androidx.fragment.app.Fragment fragment = createFragment(getTabs().get(position).tabType);

            // pass the navigation
            fragment.setArguments(AttendeeTabsFragment.this.getArguments());

            return fragment;
        }
    }

    private static androidx.fragment.app.Fragment createFragment(final TabType type) {

        androidx.fragment.app.Fragment fragment = null;
        switch (type) {
            case ATTENDEES:
                fragment = new AttendeeListFragment2();
                break;
            case FB_FRIENDS:
            case LI_FRIENDS:
                fragment = new FriendsFragment();
                break;

            case AROUND_ME_VENUE:
                fragment = new AroundMeFragment();
                break;

            case MATCHES:
                // The matches page is built from a Nav path rather than a fragment class.
                fragment = new Nav("/matches").buildFragment();
                break;
        }

        // Every TabType value is handled above, so the returned fragment is not null.
        return fragment;

    }

    @Override
    public LayoutMode getPanelMode() {
        // Master layout mode is reported for this tab container.
        return LayoutMode.MASTER;
    }

    @Override
    public boolean handleBackPress() {
        // Back handling goes to the visible child first, and the superclass is used only when that
        // child is not a NavigableScreen.
        androidx.fragment.app.Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof NavigableScreen) {
            return ((NavigableScreen) fragment).handleBackPress();
        }
        return super.handleBackPress();
    }

    @Override
    public void setPanelMode(LayoutMode type) {
        super.setPanelMode(type);

        // Panel mode is forwarded to every child that is a NavigableScreen, not only the visible
        // page.
        final List<androidx.fragment.app.Fragment> children = getChildFragmentManager().getFragments();
        if (children != null) {
            for (final androidx.fragment.app.Fragment child : children) {
                if (child instanceof NavigableScreen) {
                    NavigableScreen navigableScreen = (NavigableScreen) child;
                    navigableScreen.setPanelMode(type);
                }
            }
        }
    }
}
