package com.selbero.azimov.t;

import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.DataObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What a nav takes from the event's configuration rather than from its URI. The configuration of
 * a route is read from settings named after it: "CONFIG_[route]_params" (a JSON object of
 * parameters) and "CONFIG_[route]_nav_tabs" (a JSON array of tabs; "CONFIG_[route]_tabs" is left to
 * the screens that read their own tabs, as /notes reads CONFIG_notes_tabs). The title is the name of the item the nav shows, and the breadcrumb, which names the
 * screen in analytics, is the route followed by that title.
 */
public class NavProviders {

    private static final NavProviders instance = new NavProviders();

    private NavProviders() {
    }

    public static NavProviders getInstance() {
        return instance;
    }

    /**
     * @return the parameters configured for the nav's route, or null when there are none
     */
    public Map<String, String> getParams(Nav nav) {
        final String route = routeOf(nav);
        if (route == null) {
            return null;
        }

        final JSONObject config = Settings.getJSONObject("CONFIG_" + route + "_params");
        if (config.length() == 0) {
            return null;
        }

        final Map<String, String> params = new HashMap<>();
        final Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            params.put(key, config.optString(key));
        }
        return params;
    }

    /**
     * @return the tabs configured for the nav's route; empty when there are none
     */
    public JSONArray getTabs(Nav nav) {
        final String route = routeOf(nav);
        if (route == null) {
            return new JSONArray();
        }
        return Settings.getJSONArray("CONFIG_" + route + "_nav_tabs");
    }

    /**
     * @return the name of the item the nav shows, or null when it shows none
     */
    public String getTitle(Nav nav) {
        final DataObject item = nav.getResourceItem();
        return item == null ? null : item.getName();
    }

    /**
     * @return "[route]/[title]", or the route alone when there is no title
     */
    public String getBreadcrumb(Nav nav) {
        final String route = routeOf(nav);
        final String title = nav.getDisplayTitle();
        if (TextUtils.isEmpty(title)) {
            return route;
        }
        return route == null ? title : route + "/" + title;
    }

    /**
     * The route without its leading slash: "/notes" gives "notes".
     */
    private static String routeOf(Nav nav) {
        final String path = nav.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
