package com.selbero.azimov.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.selbero.azimov.Controller;

/**
 * Reminder alarms and their notifications. A reminder alarm is a broadcast to a receiver carrying
 * the extras requestCode, title and subtitle; the receiver shows the reminder with showReminder.
 */
public class AlarmIntents {

    /**
     * The notification channel of reminders and alerts.
     */
    public static final String defaultChannelId = "default";

    /**
     * The broadcast for a reminder alarm. The same request code and receiver give an equal
     * PendingIntent, so the result also serves to cancel the alarm.
     */
    public static PendingIntent buildIntent(int requestCode, String title, String subtitle, Class<?> receiver) {
        final Context context = Controller.getContext();
        final Intent intent = new Intent(context, receiver);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shows the reminder notification; tapping it starts launchIntent.
     */
    public static void showReminder(Context context, String title, String subtitle, Intent launchIntent, int requestCode) {
        final PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManagerCompat.from(context).notify(requestCode,
                new NotificationCompat.Builder(context, defaultChannelId)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(title)
                        .setContentText(subtitle)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .build());
    }

    /**
     * Registers a notification channel; Android O and later only.
     */
    public static void createNotificationChannel(Context context, String id, String name, String description, int importance) {
        final NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
