package com.pritelor.analytics.event;

import com.selbero.azimov.t.Nav;

/**
 * An action the user took on the screen of a navigation.
 */
public class AnalyticsActionEvent extends AnalyticsEvent {

    public AnalyticsActionEvent(Nav nav, String action, String label) {
        super(nav, action, label);
    }
}
