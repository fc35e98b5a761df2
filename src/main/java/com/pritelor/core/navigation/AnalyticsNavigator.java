package com.pritelor.core.navigation;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.event.AnalyticsEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AlarmIntents;

/**
 * Opens an alert while the app is in the background: the alert is tracked and shown as a
 * notification, whose tap opens the alert's navigation.
 */
public class AnalyticsNavigator {

    private final AnalyticsManager analytics;

    public AnalyticsNavigator(AnalyticsManager analytics) {
        this.analytics = analytics;
    }

    /**
     * @param nav the navigation carrying the alert message
     */
    public void navigate(Nav nav) {
        final String message = nav.getAlertMessage();
        analytics.track(new AnalyticsEvent(nav, "Alert Received", message));

        final Context context = Controller.getContext();
        final int requestCode = nav.toUri().hashCode();
        final String title = TextUtils.isEmpty(nav.getTitle())
                ? context.getString(R.string.app_name) : nav.getTitle();
        NotificationManagerCompat.from(context).notify(requestCode,
                new NotificationCompat.Builder(context, AlarmIntents.defaultChannelId)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(nav.createPendingIntent(requestCode))
                        .build());
    }
}
