package com.pritelor.analytics.event;

/**
 * A click on an action link.
 *
 * @see AnalyticsEvent
 */
public class LinkClickEvent extends AnalyticsEvent {

    /**
     * @param screen the screen the link is on
     * @param title the link's title
     * @param target what the link opens
     */
    public LinkClickEvent(String screen, String title, String target) {
        super(screen, title, target);
    }
}
