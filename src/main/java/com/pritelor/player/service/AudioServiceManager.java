package com.pritelor.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.selbero.azimov.Controller;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manages the global state of the audio service. For lifecycle management
 * calling {@link #stopService()} will stop the current service if one has been started.
 */

public class AudioServiceManager implements AudioServiceRegistry {

    /**
     * This is the log tag for class lookup failures.
     */
    private static final String TAG = "c";

    /**
     * Copy-on-write lets listeners add or remove themselves during a callback without breaking the
     * loop. Duplicate listeners are ignored.
     */
    private final CopyOnWriteArraySet<RegistryListener> listeners;
    private final Context context;

    // The current audio service class
    private Class<? extends Service> serviceClass = null;

    public AudioServiceManager(Context context) {

        this.context = context;
        this.listeners = new CopyOnWriteArraySet<>();

        // One local receiver handles both actions. GenericAudioService sends them over the same
        // local broadcast channel.
        IntentFilter intentFilter = new IntentFilter("AudioServiceManager.action.ON_SERVICE_STARTED");
        intentFilter.addAction("AudioServiceManager.action.STOP_SERVICE");

        // Create a local receiver
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    switch (intent.getAction()) {
                        case "AudioServiceManager.action.ON_SERVICE_STARTED": {

                            // Get the class as a string
                            String serviceClassAsString = intent.getStringExtra("AudioServiceManager.extra.SERVICE_CLASS");

                            // Attempt to create class from string
                            Class<? extends Service> serviceClass = null;
                            try {
                               Class<?> clazz = Class.forName(serviceClassAsString);
                                // Only Service subclasses are accepted. Any other class, or a name
                                // that cannot be found, leaves serviceClass null, and then nothing
                                // is stored or notified.
                                if (Service.class.isAssignableFrom(clazz)) {
                                   serviceClass = (Class<? extends Service>) clazz;
                               }
                            } catch (ClassNotFoundException e) {
                                Log.d(TAG, "onReceive: class not found: " + e.getMessage());
                            }

                            // If the service class is not null, notify listeners that an audio service was started
                            if (serviceClass != null) {

                                // Store the class as it will be needed for stopping later on
                                setServiceClass(serviceClass);
                                notifyServiceStarted(serviceClass);
                            }

                            break;
                        }

                        case "AudioServiceManager.action.STOP_SERVICE": {

                            // Stop any existing services and notify listeners
                            stopService();
                            break;
                        }
                    }
                }
            }
        };

        // Register the receiver
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Notifies the listeners that the service started
     * @param serviceClass       the service class
     */
    public void notifyServiceStarted(Class<? extends Service> serviceClass) {

        if (serviceClass != null) {
            for (RegistryListener listener : listeners) {
                listener.onServiceStarted(serviceClass);
            }
        }
    }

    /**
     * Notifies the listeners that the service stopped
     * @param serviceClass       the service class
     */
    private void notifyServiceStopped(Class<? extends Service> serviceClass) {
        if (serviceClass != null) {
            for (RegistryListener listener : listeners) {
                listener.onServiceStopped(serviceClass);
            }
        }
    }

    /**
     * Sets the service class
     * @param serviceClass   the service class
     */
    private synchronized void setServiceClass(Class<? extends Service> serviceClass) {

        // Synchronized because the receiver writes this field while other callers may read it
        // through getServiceClass.
        this.serviceClass = serviceClass;
    }

    @Override
    public synchronized Class<? extends Service> getServiceClass() {
        return serviceClass;
    }


    /**
     * Stops the current audio service (if any)
     */
    @Override
    public void stopService() {

        // The class is read once so the rest of the method works on one value even if another
        // thread resets it.
        Class<? extends Service> serviceClass = getServiceClass();

        if (serviceClass != null) {

            Intent intent = new Intent(Controller.getAppContext(), serviceClass);
            context.stopService(intent);
            // Listeners are told after the stop is requested. The class is then cleared, so a
            // repeated stop does nothing.
            notifyServiceStopped(serviceClass);

            setServiceClass(null);
        }
    }

    @Override
    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }
}
