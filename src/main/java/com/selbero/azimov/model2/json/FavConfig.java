/*
 * Builds a lazily created, shared tab configuration from the favourite-tabs JSON array that
 * AppSettings supplies, and parses it with the TabConfig parser. Before parsing, each tab object
 * without a "style" key is given the style "fav", so isFavTab treats it as a favourite tab. When
 * the settings supply no array, a single placeholder tab named "Json is wrong" is parsed instead.
 * reset clears the cached instance, so the next getInstance reads and parses the settings again.
 */
package com.selbero.azimov.model2.json;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse Json for the favourite tabs configuration
 */
public class FavConfig extends TabConfig {

    /**
     * Result cached by getInstance until reset sets it back to null.
     */
    private static FavConfig instance;
    private JSONArray favTabs = new JSONArray();

    private FavConfig(final JSONArray tabs) {
        super(tabs);
        favTabs = tabs;
    }

    /**
     * Gets the instance
     *
     * @return the shared config
     */
    public static FavConfig getInstance() {
        if (instance == null) {
            JSONArray tabs = AppSettings.getFavTabsConfig();
            // Fills in missing styles in place on the array, so the parser already sees "fav" for
            // those tabs; a null array returns at once and is handled by the fallback below.
            addBackSupport(tabs);
            if (tabs == null) {
                try {
                    // The placeholder's empty "type" splits into one empty type string, and its
                    // style is "fav", so only an empty type matches it in isFavTab.
                    tabs = new JSONArray("[" +
                            "{\"tab_name\":" + "\"" + "Json is wrong" + "\"" + "," +
                            "\"type\":\"\"," +
                            "\"sql_table\":\"\"," +
                            "\"style\": \"fav\"}]");
                } catch (JSONException e) {
                    Logger.error("com.selbero.azimov.model.json.FavConfig", "getInstance", e);
                }
            }
            instance = new FavConfig(tabs);
        }
        return instance;
    }

    /**
     * Determines if the tab is a fav tab
     *
     * @param type the tab type
     * @return true if a fav tab
     */
    public boolean isFavTab(final String type) {
        // Types compare ignoring case, and a tab counts only when one of its types matches and its
        // style is "fav" or "meeting". For example, types {"Session","Speaker"} with style "fav"
        // give true for "session", while the same types with style "list" give false.
        for (final Tab tab : tabs) {
            final String[] tabTypes = tab.getTypes();
            for (final String tmp : tabTypes) {
                if (tmp.equalsIgnoreCase(type)) {
                    final String style = tab.getStyle();
                    if ("fav".equals(style) || "meeting".equals(style)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Defaults the style of tabs that have none to "fav"
     */
    private static void addBackSupport(JSONArray tabs) {
        if (tabs == null) {
            return;
        }
        // An element that is not a JSON object is logged and skipped, and the loop goes on with
        // the next index.
        for (int i = 0; i < tabs.length(); i++) {
            try {
                JSONObject tmp = tabs.getJSONObject(i);
                // Only a missing key is filled; an existing style is kept, even an empty string.
                if (!tmp.has("style")) {
                    tmp.put("style", "fav");
                }
            } catch (JSONException e) {
                Logger.error("com.selbero.azimov.model.json.FavConfig", "addBackSupport", e);
            }
        }
    }

    /**
     * The next getInstance builds a fresh instance from the current settings.
     */
    public static void reset() {
        instance = null;
    }
}
