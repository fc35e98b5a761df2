package com.pritelor.analytics;

import com.pritelor.analytics.event.AnalyticsEvent;

/**
 * Receives the events the {@link AnalyticsManager} tracks.
 */
public interface AnalyticsProvider {

    /**
     * @param event the event
     * @param userId the signed-in user's id, or null when nobody is signed in
     */
    void track(AnalyticsEvent event, String userId);
}
