package com.selbero.azimov.schedule;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.adapters.FragmentListPagerAdapter;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a tabs screen from the "tabs" of its navigation: each entry gives a tab's url, and may
 * give its title and mark it as the tab shown first.
 */
public class TabsLoader {

    private static final String TAG = "TabsLoader";
    private final JSONArray tabsJson;

    public TabsLoader(Nav navigation) {
        this.tabsJson = navigation.getTabs();
    }

    public void populateTabs(FragmentListPagerAdapter pagerAdapter, ViewPager viewPager, PagerSlidingTabStrip tabStrip) {
        List<Nav> tabs = new ArrayList<>();
        int index = 0;

        // An entry needs a url, a non-empty display title and a screen for its path; tabs within
        // tabs are not allowed. Anything else is logged and skipped.
        for (int i = 0; i < tabsJson.length(); i++) {
            try {
                JSONObject json = tabsJson.getJSONObject(i);
                Nav tab = new Nav(Uri.parse(json.getString("url")));
                String title = json.optString("title", null);
                if (title != null) {
                    tab.setTitle(title);
                }
                if (tab.hasTabs()) {
                    Logger.error(TAG, "Tabs can not hold tabs: " + json);
                } else if (AppUtil.isNotEmpty(tab.getDisplayTitle())
                        && tab.hasClassName()) {
                    tabs.add(tab);
                    if (json.optBoolean("selected")) {
                        index = tabs.size() - 1;
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "Invalid Json for tab: " + tabsJson.optString(i));
            }
        }

        pagerAdapter.setItems(tabs);
        tabStrip.notifyDataSetChanged();
        viewPager.setCurrentItem(index);
    }
}
