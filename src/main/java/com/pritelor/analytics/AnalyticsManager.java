package com.pritelor.analytics;

import com.pritelor.analytics.event.AnalyticsEvent;

/**
 * The app's analytics: events are tracked here and handed to every registered provider while
 * analytics is enabled.
 */
public interface AnalyticsManager {

    /**
     * Registers a provider that receives every tracked event.
     */
    void addProvider(AnalyticsProvider provider);

    /**
     * Tracks an event.
     */
    void track(AnalyticsEvent event);

    /**
     * Picks up the signed-in user after a login.
     */
    void refresh();

    /**
     * Forgets the user after a logout.
     */
    void reset();

    boolean isEnabled();

    void enable();

    void disable();
}
