package com.pritelor.analytics;

import com.pritelor.analytics.event.AnalyticsEvent;

/**
 * A view of a screen.
 */
public class ScreenViewEvent extends AnalyticsEvent {

    /**
     * @param screenName the screen's name
     */
    public ScreenViewEvent(String screenName) {
        super(screenName);
    }
}
