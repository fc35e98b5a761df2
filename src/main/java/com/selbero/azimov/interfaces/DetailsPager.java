package com.selbero.azimov.interfaces;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Spreads the sections of a detail screen over its tabs and makes the view of each tab.
 */
public interface DetailsPager {

    /**
     * Reads the tabs of the given display type.
     */
    void loadSections(String formType);

    /**
     * Puts each item in the tab its section key belongs to.
     */
    void updateItems(List<FormItem> items);

    int getSectionCount();

    String getPageTitle(int position);

    /**
     * @return the view of the tab at the position, made when it is not cached
     */
    View getView(Context context, int position, int headerHeight);

    /**
     * @return the cached view of the tab at the position, or null
     */
    View getCachedView(int position);

    /**
     * @return the position of the tab with the key, or 0 for an unknown key
     */
    int indexOfTab(String tabKey);

    void onTabSelected(int position);

    void clear();
}
