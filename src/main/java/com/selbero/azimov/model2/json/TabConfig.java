package com.selbero.azimov.model2.json;

import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse Json for navigation tabs configuration
 */
public class TabConfig {

    /**
     * Holds the parsed values of one JSON tab entry; every field is set once, in the constructor.
     */
    public class Tab {

        private String[] types;
        private String sqlTable;
        private String name;
        private String style;
        private int maxDegree;
        private boolean forceLogin;

        /* Added for instances where there is no items (empty state) */
        private String emptyViewTitle;
        private String emptyViewSubtitle;

        /**
         * Instantiates a new tab.
         *
         * @param types    the types
         * @param sqlTable the sql table
         * @param name     the name
         * @param style    optional tab style to apply
         * @param maxDegree the max degree
         * @param forceLogin whether login is forced
         * @param emptyViewTitle the title shown when empty
         * @param emptyViewSubtitle the subtitle shown when empty
         */
        public Tab(String[] types, String sqlTable, String name, String style, int maxDegree, boolean forceLogin, String emptyViewTitle, String emptyViewSubtitle) {
            this.types = types;
            this.sqlTable = sqlTable;
            this.name = name;
            this.style = style;
            this.maxDegree = maxDegree;
            this.forceLogin = forceLogin;
            this.emptyViewTitle = emptyViewTitle;
            this.emptyViewSubtitle = emptyViewSubtitle;
        }

        /**
         * Gets the types.
         *
         * @return the types
         */
        public String[] getTypes() {
            return types;
        }

        /**
         * Gets the sql table.
         *
         * @return the table
         */
        public String getSqlTable() {
            return sqlTable;
        }

        /**
         * Gets the name.
         *
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @return specific tab style to apply
         */
        public String getStyle() {
            return style;
        }

        /**
         * @return the max degree
         */
        public int getMaxDegree() {
            return maxDegree;
        }

        /**
         * @return whether login is forced
         */
        public boolean isForceLogin() {
            return forceLogin;
        }

        /**
         * @return tile title to display when empty
         */
        public String getEmptyViewTitle() {
            return emptyViewTitle;
        }

        /**
         * @return tile subtitle to display when empty
         */
        public String getEmptyViewSubtitle() {
            return emptyViewSubtitle;
        }
    }

    /**
     * One Tab per entry that parsed, in array order; every position argument in this class indexes
     * this list.
     */
    protected List<Tab> tabs = new ArrayList<Tab>();

    /**
     * Instantiates a new tab config.
     */
    public TabConfig(final JSONArray tabsArray) {

        // An entry that is not an object or lacks "tab_name" is logged and skipped, so list
        // positions can differ from JSON array positions.
        for (int i = 0; i < tabsArray.length(); i++) {
            try {
                final JSONObject jObject = tabsArray.getJSONObject(i);
                String tabNameLabel = jObject.getString("tab_name");
                String sqlTable = jObject.optString("sql_table");
                // Without "type" the tab has no types. With it, spaces are removed and it is split
                // on commas: "session, speaker" gives ["session", "speaker"], and "" gives [""].
                String[] types = new String[0];
                if (jObject.has("type")) {
                    types = jObject.getString("type")
                            .replaceAll(" ", "").split(",");
                }
                // Missing keys give "" for the style, 0 for max_degree and false for force_login.
                String style = jObject.optString("style");
                int maxDegree = jObject.optInt("max_degree");
                boolean forceLogin = jObject.optBoolean("force_login");

                String emptyViewTitle;
                // Unlike optString, a missing key leaves the title null rather than "".
                try{
                    emptyViewTitle = jObject.getString("empty_view_title");
                }catch(JSONException e){
                    emptyViewTitle = null;
                }

                String emptyViewSubtitle;
                try{
                    emptyViewSubtitle = jObject.getString("empty_view_subtitle");
                }catch(JSONException e){
                    emptyViewSubtitle = null;
                }

                tabs.add(new Tab(types, sqlTable, tabNameLabel, style, maxDegree, forceLogin, emptyViewTitle, emptyViewSubtitle));

            } catch (JSONException e) {
                Logger.error("com.selbero.azimov.model.json.TabConfig",
                        "TabConfig", e);
            }
        }
    }

    /**
     *
     * @return the number of tabs
     */
    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Counts tabs that match a filter of fav tags
     * @param favTags the fav tags, or null for no filter
     * @return the number of matching tabs
     */
    public int countMatchingTabs(final String[] favTags) {
        // Null favTags means no filter, so every tab counts. Otherwise a tab counts when
        // ArrayUtils.containsAll(favTags, its types) holds; the filtered getters use the same test
        // and must stay in step with it.
        if (favTags != null) {
            int count = 0;
            for (final Tab tab : tabs) {
                final String[] tabTypes = tab.getTypes();
                if (ArrayUtils.containsAll(favTags, tabTypes)) {
                    count++;
                }
            }
            return count;
        }
        return tabs.size();
    }

    /**
     * Gets the tab names.
     *
     * @return the tab names
     */
    public String[] getTabNames() {
        final String[] tabLabels = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            final Tab tab = tabs.get(i);
            tabLabels[i] = tab.getName();
        }

        return tabLabels;
    }

    public String[] getFilteredTabNames(final String[] favTags) {
        // Sized with the same test as the loop, so j never exceeds the array length; j counts the
        // slots filled.
        final String[] tabLabels = new String[countMatchingTabs(favTags)];
        for (int i = 0, j = 0; i < tabs.size(); i++) {
            final Tab tab = tabs.get(i);
            if (ArrayUtils.containsAll(favTags, tab.getTypes())) {
                tabLabels[j++] = tab.getName();
            }
        }

        return tabLabels;
    }

    /**
     * Gets the name at the given index
     *
     * @param position the tab index
     * @return the tab label
     */
    public String getTabName(int position) {
        // Rebuilds the whole name array on each call; an out-of-range position throws
        // ArrayIndexOutOfBoundsException.
        return getTabNames()[position];
    }

    /**
     * Gets the filtered tab name.
     *
     * @param position the item index
     * @param favTags  the fav tags
     * @return the filtered tab name
     */
    public String getFilteredTabName(int position, final String[] favTags) {
        if (favTags != null) {
            // Stops at the position-th matching tab, so matchIndex equals position. With fewer
            // matches, matchIndex ends at the match count and the lookup below throws.
            int matchIndex = 0;
            for (final Tab tab : tabs) {
                if (!ArrayUtils.containsAll(favTags, tab.getTypes())) {
                    continue;
                }
                if (matchIndex == position) {
                    /* Found our tab */
                    break;
                }
                matchIndex++;
            }
            return getFilteredTabNames(favTags)[matchIndex];
        }
        return getTabNames()[position];
    }

    public Tab getTab(int position) {
        return tabs.get(position);
    }

    /**
     * Gets the tab at the given index after applying fav-tag filter
     *
     * @param position the item position
     * @return the tab
     */
    public Tab getFilteredTab(int position, final String[] favTags) {
        if (favTags != null) {
            // matchIndex counts matching tabs only, so position 1 returns the second tab that
            // passes the filter.
            for (int i = 0, matchIndex = 0; i < tabs.size(); i++) {
                final Tab tab = tabs.get(i);
                if (ArrayUtils.containsAll(favTags, tab.getTypes())) {
                    if (matchIndex == position) {
                        /* Found our tab */
                        return tab;
                    }
                    matchIndex++;
                }
            }
        }
        // Reached when favTags is null, or when fewer than position + 1 tabs match; either way the
        // unfiltered tab at that position is returned.
        return tabs.get(position);
    }

    /**
     * Gets the index of the tab with the given name
     *
     * @param tabName the tab name
     * @return the index of the tab
     */
    public int indexOfTab(final String tabName) {
        // Names compare ignoring case and the first match wins; -1 when none matches, including
        // for a null tabName.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getName().equalsIgnoreCase(tabName)) {
                return i;
            }
        }
        return -1;
    }
}
