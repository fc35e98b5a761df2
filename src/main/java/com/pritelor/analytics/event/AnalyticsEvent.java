package com.pritelor.analytics.event;

import com.selbero.azimov.t.Nav;

/**
 * An analytics event: a category (the screen or area it comes from), an action and an optional
 * label.
 */
public class AnalyticsEvent {

    private final String category;
    private final String action;
    private final String label;

    /**
     * A view of a page or screen.
     *
     * @param name the page's name
     */
    public AnalyticsEvent(String name) {
        this(name, "View", null);
    }

    public AnalyticsEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    /**
     * @param nav the screen the event comes from; its breadcrumb is the category
     */
    public AnalyticsEvent(Nav nav, String action, String label) {
        this(nav == null ? null : nav.getBreadcrumb(), action, label);
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return category + " / " + action + (label == null ? "" : " / " + label);
    }
}
