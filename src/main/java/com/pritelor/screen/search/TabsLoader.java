/*
 * Turns the navigation's search tab JSON into tab Navs and loads them into the pager and tab
 * strip. An entry is kept only if it parses, its path is /search_results, it has no tabs of its
 * own, its display title is not empty and the screen factory yields a screen. Rejected or
 * malformed entries are logged and skipped.
 */
package com.pritelor.screen.search;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.product.Product;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsLoader {

    private static final String TAG = "c";
    private JSONArray tabsJson;

    public TabsLoader(Nav navigation) {
        this.tabsJson = navigation.getSearchTabs();
    }

    public void populate(SearchTabsAdapter searchTabsAdapter, ViewPager viewPager, PagerSlidingTabStrip ptsFragmentTabStrip) {

        List<Nav> tabs = new ArrayList<>();
        int index = 0;

        for (int i = 0; i < tabsJson.length(); i++) {
            try {
                JSONObject json = tabsJson.getJSONObject(i);

                // getString throws JSONException when "url" is missing, so that entry falls into
                // the catch and is skipped.
                String url = json.getString("url");
                String title = json.optString("title", null);
                // optBoolean defaults to false, so entries without "selected" never move the
                // index.
                boolean selected = json.optBoolean("selected");

                Nav tabNavigation = new Nav(Uri.parse(url));
                if (!"/search_results".equals(tabNavigation.getPath())) {
                    Logger.error(TAG, "Only /search_results are allowed as tabs within search.");
                } else {
                    if (tabNavigation.hasSearchTabs() || tabNavigation.hasTabs()) {
                        Logger.error(TAG, "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
                    } else {
                        if (title != null) {
                            tabNavigation.setTitle(title);
                        }
                        String displayTitle = tabNavigation.getDisplayTitle();
                        if (AppUtil.isNotEmpty(displayTitle)) {
                            // The screen built here is used only to check that one can be built;
                            // the adapter builds its own fragment later.
                            if (Product.getInstance().createScreenFactory().createScreen(tabNavigation) != null) {
                                tabs.add(tabNavigation);
                                if (selected) {
                                    // The index counts kept tabs only, and a later selected tab
                                    // overrides an earlier one. Example: A kept, B rejected, C
                                    // kept and selected gives index 1.
                                    index = tabs.size() - 1;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "Invalid Json for tab: " + tabsJson.optString(i));
            }
        }

        searchTabsAdapter.setTabs(tabs);
        ptsFragmentTabStrip.notifyDataSetChanged();

        // With no selected entry, the pager starts at the first tab.
        viewPager.setCurrentItem(index);
    }
}
