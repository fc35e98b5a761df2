package com.pritelor.player.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification of a playing audio service: title, subtitle, thumbnail and the playback
 * actions, with play or pause in the middle. While it is shown the service runs in the foreground.
 */
public class MediaNotification {

    private static final int NOTIFICATION_ID = 4101;
    private static final String CHANNEL_ID = "media_playback";

    private final Service service;
    private final NotificationBuilder builder;
    private Bitmap thumbnail;

    private MediaNotification(NotificationBuilder builder) {
        this.service = builder.service;
        this.builder = builder;
    }

    /**
     * Shows the notification with the pause action while playing and the play action otherwise.
     */
    public void updatePlayState(boolean playing) {
        service.startForeground(NOTIFICATION_ID, builder.buildNotification(playing, thumbnail));
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Takes the notification away and lets the service leave the foreground.
     */
    public void hide() {
        service.stopForeground(true);
    }

    /**
     * Takes the notification away for good.
     */
    public void cancel() {
        hide();
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID);
    }

    /**
     * Builds the notification of a service. Actions are laid out in the order they are added, the
     * ones placed before play/pause first; hidden ones only hold a place and are left out.
     */
    public static class NotificationBuilder {

        private final Service service;
        private final PendingIntent playIntent;
        private final PendingIntent pauseIntent;
        private final List<NotificationCompat.Action> before = new ArrayList<>();
        private final List<NotificationCompat.Action> after = new ArrayList<>();
        private String title;
        private String subtitle;
        private String appName;
        private PendingIntent contentIntent;
        private PendingIntent deleteIntent;

        public NotificationBuilder(Service service, PendingIntent playIntent, PendingIntent pauseIntent) {
            this.service = service;
            this.playIntent = playIntent;
            this.pauseIntent = pauseIntent;
        }

        public NotificationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotificationBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public NotificationBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * @param iconRes      the action's icon
         * @param intent       what the action sends
         * @param beforePlay   true to place it before play/pause, false after
         * @param visible      false for an action that only holds its place
         */
        public NotificationBuilder addAction(int iconRes, PendingIntent intent, boolean beforePlay, boolean visible) {
            if (visible) {
                final NotificationCompat.Action action =
                        new NotificationCompat.Action(iconRes, null, intent);
                if (beforePlay) {
                    before.add(action);
                } else {
                    after.add(action);
                }
            }
            return this;
        }

        public NotificationBuilder addPrevious(PendingIntent intent, boolean beforePlay, boolean visible) {
            return addAction(android.R.drawable.ic_media_previous, intent, beforePlay, visible);
        }

        public NotificationBuilder addNext(PendingIntent intent, boolean beforePlay, boolean visible) {
            return addAction(android.R.drawable.ic_media_next, intent, beforePlay, visible);
        }

        public NotificationBuilder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public NotificationBuilder setDeleteIntent(PendingIntent deleteIntent) {
            this.deleteIntent = deleteIntent;
            return this;
        }

        public MediaNotification build() {
            return new MediaNotification(this);
        }

        private android.app.Notification buildNotification(boolean playing, Bitmap thumbnail) {
            createChannel();
            final NotificationCompat.Builder notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(title)
                    .setContentText(subtitle)
                    .setSubText(appName)
                    .setLargeIcon(thumbnail)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOngoing(playing);
            for (NotificationCompat.Action action : before) {
                notification.addAction(action);
            }
            if (playing) {
                notification.addAction(R.drawable.ic_media_control_pause, null, pauseIntent);
            } else {
                notification.addAction(R.drawable.ic_media_control_play, null, playIntent);
            }
            for (NotificationCompat.Action action : after) {
                notification.addAction(action);
            }
            return notification.build();
        }

        private void createChannel() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationManager manager =
                        (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            appName != null ? appName : CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
                }
            }
        }
    }
}
