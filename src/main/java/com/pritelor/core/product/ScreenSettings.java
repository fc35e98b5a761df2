package com.pritelor.core.product;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for screen settings
 */
public class ScreenSettings {

    /**
     * Declared as a CharSequence so it can be passed straight to String.contains.
     */
    private static final CharSequence SEMANTICS_PREFIX = "SEMANTICS_";

    private String name;
    private Map<String, String> params = new HashMap<>();
    private String route;
    private JSONArray items;

    /**
     * Load the screen settings
     *
     * @param nav           the menu item
     * @param name          the name
     * @param route         the route
     * @param route_auto    the route auto flag
     * @param params        the screen settings
     * @param allowedParams the allowed params
     * @param items         the items
     */
    public ScreenSettings(Nav nav, String name, String route, boolean route_auto, String params, Set<String> allowedParams,
                          JSONArray items) {
        // The name is set first because setRoute() falls back to getName() when no route is given.
        setName(nav, name);

        // do not set the route when auto parameter is set
        if (route_auto) {
            // An auto route stays empty, and none of the name or title fallbacks apply.
            this.route = "";
        } else {
            setRoute(nav, route);
        }
        // Runs after setName() so a parse error is logged with the resolved name.
        parseParams(params, allowedParams);
        this.items = items;
    }

    /**
     * Load the screen settings
     *
     * @param nav           the menu item
     * @param allowedParams the allowed params
     * @param config        the original object
     */
    public ScreenSettings(Nav nav, Set<String> allowedParams, ScreenConfig config) {
        this(nav, config.getName(), config.getRoute(), config.isRouteAuto(), config.getParams(), allowedParams,
                config.getItems());
    }

    /**
     * Parse the parameters
     *
     * @param s_params      the parameters as json
     * @param allowedParams the allowed params
     */
    private void parseParams(String s_params, Set<String> allowedParams) {
        if (!TextUtils.isEmpty(s_params)) {
            // string-to-map
            try {
                JSONObject js_params = new JSONObject(s_params);
                Iterator<String> keys = js_params.keys();
                while (keys.hasNext()) { // loop through
                    String key = keys.next();
                    // Keys outside allowedParams are dropped silently. A JSONException ends
                    // parsing but keeps the keys copied so far.
                    if (allowedParams.contains(key)) {
                        // put values
                        this.params.put(key, js_params.getString(key));
                    }
                }
            } catch (JSONException e) {
                Logger.error("Screen", this.name + ": " + e.getMessage());
            }
        }
    }

    /**
     * Set the name of the screen, any semantic item will be replaced
     *
     * @param nav the menu item
     * @param t   the title
     */
    private void setName(Nav nav, String t) {
        t = resolveText(nav, t);
        // A null text becomes an empty name, so getName() never returns null.
        this.name = t == null ? "" : t;
    }

    /**
     * Get the actual text
     *
     * @param nav    the menu item
     * @param source the string to resolve
     */
    private String resolveText(Nav nav, String source) {
        // null and "" are returned unchanged.
        if (TextUtils.isEmpty(source)) {
            // save as it
            return source;
        }

        // get the data object
        final DataObject dataObject = nav.getResourceItem();
        if (dataObject != null) {
            // sub it
            source = dataObject.parseTemplate(Controller.getInstance(), source, null, false);
        }

        // get the name
        String result = null;

        // check semantics
        for (String item : source.split("\\|")) {
            // Parts separated by '|' are alternatives. The first plain part wins, and a SEMANTICS_
            // part wins only when it resolves to non-empty text. For "SEMANTICS_A|Talks" with
            // SEMANTICS_A still empty the result is "Talks". An empty first part, as in "|Talks",
            // yields "".
            if (item.contains(SEMANTICS_PREFIX)) {
                // request the semantic item
                item = Settings.getString(item);
                if (TextUtils.isEmpty(item)) {
                    // continue as we do not have content yet
                    continue;
                }
            }
            // and break the loop
            result = item;
            break;
        }

        // fall back to the whole text if no item could be used
        if (result == null) {
            // Reached when no part was taken, for example when every semantics key is still empty.
            // The prefix check below then empties the result.
            result = source;
        }

        // force empty result if we could not compute anything
        if (result.contains(SEMANTICS_PREFIX)) {
            result = "";
        }

        return result;
    }

    /**
     * Compute a route, if the route is missing the name or the title is used
     *
     * @param nav the menu item
     * @param r   the route
     */
    private void setRoute(Nav nav, String r) {
        // Fallback order is the given route, then the resolved name, then the menu title.
        if (TextUtils.isEmpty(r)) {
            r = this.getName();
        }

        // if we still do not have content, then use the title
        if (TextUtils.isEmpty(r)) {
            r = nav.getTitle();
        }

        // do some checks on r
        if (!TextUtils.isEmpty(r)) {
            // if route has nav keys add them
            Matcher m = Pattern.compile("\\{:nav\\.(.+?):\\}").matcher(r);

            // Each {:nav.key:} placeholder is replaced with nav.getString(key). For
            // "/talk/{:nav.id:}" the key passed is "id".
            while (m.find()) { // loop through
                final String k = m.group();
                r = r.replace(k, nav.getString(k.replace("{:nav.", "").replace(":}", "")));
            }

            // resolve text, route might also had semantics
            r = resolveText(nav, r);

            // try again
            if (TextUtils.isEmpty(r)) {
                // A route that resolves to nothing falls back to the title again, and route is
                // never left null.
                r = nav.getTitle();
            }

        }

        // and set result
        this.route = r == null ? "" : r;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the route
     */
    public String getRoute() {
        return route;
    }

    /**
     * @return the screen execution params
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * @return the items
     */
    public JSONArray getItems() {
        return this.items;
    }
}
