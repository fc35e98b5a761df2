package com.pritelor.analytics.event;

/**
 * An event given by plain category, action and label.
 */
public class SimpleAnalyticsEvent extends AnalyticsEvent {

    public SimpleAnalyticsEvent(String category, String action, String label) {
        super(category, action, label);
    }
}
