package com.pritelor.analytics.event;

import com.selbero.azimov.t.Nav;

/**
 * An event of a user's action on a screen.
 */
public class AnalyticsEvent2 extends AnalyticsEvent {

    public AnalyticsEvent2(String category, String action, String label) {
        super(category, action, label);
    }

    public AnalyticsEvent2(Nav nav, String action, String label) {
        super(nav, action, label);
    }
}
