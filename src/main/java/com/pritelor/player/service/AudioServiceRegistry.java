package com.pritelor.player.service;

import android.app.Service;

/**
 * Keeps track of the audio service that is running, if any.
 */
public interface AudioServiceRegistry {

    /**
     * @return the class of the running audio service, or null when none runs
     */
    Class<? extends Service> getServiceClass();

    /**
     * Stops the running audio service, if any.
     */
    void stopService();

    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    /**
     * Told when an audio service starts or stops.
     */
    interface RegistryListener {

        void onServiceStarted(Class<? extends Service> service);

        void onServiceStopped(Class<? extends Service> service);
    }
}
