package com.pritelor.core.product;

import org.json.JSONArray;

/**
 * The stored configuration of a screen, as {@link ScreenSettings} reads it: its name, route and
 * items, and its params as JSON text.
 */
public class ScreenConfig {

    private final String name;
    private final String route;
    private final boolean routeAuto;
    private final String params;
    private final JSONArray items;

    /**
     * @param name      the name
     * @param route     the route
     * @param routeAuto the route auto flag
     * @param params    the params as a JSON object text
     * @param items     the items
     */
    public ScreenConfig(String name, String route, boolean routeAuto, String params, JSONArray items) {
        this.name = name;
        this.route = route;
        this.routeAuto = routeAuto;
        this.params = params;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public String getRoute() {
        return route;
    }

    public boolean isRouteAuto() {
        return routeAuto;
    }

    public String getParams() {
        return params;
    }

    public JSONArray getItems() {
        return items;
    }
}
