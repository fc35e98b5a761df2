package com.pritelor.analytics.debug;

import com.pritelor.analytics.AnalyticsProvider;
import com.pritelor.analytics.event.AnalyticsEvent;
import com.selbero.azimov.util.Logger;

/**
 * Added while debugging is on: logs each event with its parts and the user it was tracked for.
 */
public class DebugAnalyticsProvider implements AnalyticsProvider {

    private static final String TAG = "eb.Analytics.debug";

    @Override
    public void track(AnalyticsEvent event, String userId) {
        Logger.debug(TAG, "category=" + event.getCategory()
                + " action=" + event.getAction()
                + " label=" + event.getLabel()
                + " user=" + userId
                + " type=" + event.getClass().getSimpleName());
    }
}
