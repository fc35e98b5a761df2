package com.pritelor.analytics.standard;

import com.pritelor.analytics.AnalyticsProvider;
import com.pritelor.analytics.event.AnalyticsEvent;
import com.selbero.azimov.util.Logger;

/**
 * The standard provider: the app sends its analytics to no outside service, so every event is
 * written to the log.
 */
public class DefaultAnalyticsProvider implements AnalyticsProvider {

    private static final String TAG = "eb.Analytics";

    @Override
    public void track(AnalyticsEvent event, String userId) {
        Logger.info(TAG, event.toString());
    }
}
