package com.pritelor.player.service;

import android.content.Intent;
import android.os.IBinder;

/**
 * An audio service that hands bound clients a {@link ServiceBinder}.
 */
public interface BinderProvider {

    /**
     * @param intent the bind intent
     * @return the binder for a client
     */
    ServiceBinder createBinder(Intent intent);

    /**
     * What a bound client may ask of the playing service.
     */
    interface ServiceBinder extends IBinder {

        String getTitle();

        String getSubtitle();

        void setListener(ServiceListener listener);

        boolean isPrepared();

        int getState();

        void setPlayWhenReady(boolean playWhenReady);

        boolean isPlaying();

        int getBufferPercentage();

        long getPosition();

        /**
         * @return the duration in ms, or -1 when it is not known
         */
        long getDuration();

        void seekTo(long millis);

        void stop();
    }

    /**
     * Told of the service's player state and errors.
     */
    interface ServiceListener {

        void onPlaybackStateChanged(int state, boolean playWhenReady);

        void onError(Exception exception);
    }
}
