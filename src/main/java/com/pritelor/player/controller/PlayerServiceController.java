/*
 * Binds an activity to the playback service named by the product's AudioServiceRegistry and shows
 * a MediaControlView for it. onStart binds, onResume subscribes to registry events, and onStop
 * unsubscribes and unbinds; when the registry reports a started service, the controller rebinds to
 * it. Once connected, the binder becomes the source of state: it calls back with playback changes
 * and errors. The control view calls the MediaPlayerControl methods here, which forward to the
 * binder and return fixed defaults while none is bound. onDestroy drops the activity, container,
 * registry and binder.
 */
package com.pritelor.player.controller;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritelor.config.Strings;
import com.selbero.azimov.util.Logger;
import com.pritelor.core.product.Product;
import com.pritelor.player.c.MediaControlView;
import com.pritelor.player.service.AudioServiceRegistry;
import com.pritelor.player.service.BinderProvider;
import com.selbero.azimov.R;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.SnackbarBuilder;

import java.lang.ref.WeakReference;

/**
 * The player service controller
 */
public class PlayerServiceController implements
        PlayerController,
        MediaControlView.MediaPlayerControl,
        BinderProvider.ServiceListener,
        AudioServiceRegistry.RegistryListener {


    private static final String TAG = "b";


    private Activity activity;
    private AudioServiceRegistry serviceProvider;
    /**
     * Starts empty and is replaced whenever controls are attached; being weak, it does not keep
     * the control view alive.
     */
    private WeakReference<MediaControlView> controlsRef;
    private BinderProvider.ServiceBinder serviceBinder;
    /**
     * Set from the result of bindService, so unbinding is attempted only after a successful bind.
     */
    private boolean bound = false;
    private ViewGroup container;

    public PlayerServiceController(Activity activity, ViewGroup container, Product product) {
        this.activity = activity;
        this.container = container;
        this.serviceProvider = product.getPlayer();
        this.controlsRef = new WeakReference<>(null);
    }

    private void unbindService() {
        if (this.serviceBinder != null) {
            // The listener is cleared before unbinding so the binder stops calling back into this
            // controller.
            this.serviceBinder.setListener(null);
            this.serviceBinder = null;
        }
        try {
            if (activity != null && this.bound) {
                activity.unbindService(this.serviceConnection);
                this.bound = false;

            }
        } catch (IllegalArgumentException e) {
            // Android throws IllegalArgumentException for a connection it does not have
            // registered; the error is logged instead of propagating.
            Logger.error(TAG, Logger.methodName(), e);
        }
    }

    private void detachControls() {
        final MediaControlView controlView = controlsRef.get();
        if (controlView != null) {
            controlView.setMediaPlayerControl(null);
            controlsRef.clear();
        }
        if (this.container != null) {
            this.container.removeAllViews();
        }
    }

    //--------------------------------------------------------------------------------

    @Override
    public void onServiceStarted(Class<? extends Service> service) {
        // Drops any earlier binding first, so at most one connection is held.
        unbindService();
        final Intent intent = new Intent(activity, service);
        // Flags 0 do not create the service; the connection arrives only while the service is
        // running.
        this.bound = activity.bindService(intent, serviceConnection, 0);

    }

    @Override
    public void onServiceStopped(Class<? extends Service> service) {
        detachControls();
    }

    @Override
    public void onPlaybackStateChanged(int state, boolean playWhenReady) {
        final MediaControlView controlView = controlsRef.get();
        if (controlView != null) {
            // States 3 and 2 show buffering and any other state hides it; state 4 also marks the
            // audio prepared, which nothing here sets back to false.
            controlView.setBuffering(state == 3 || state == 2);
            if( state == 4) {
                controlView.setAudioPrepared(true);
            }
            controlView.updateState();
        }
    }

    @Override
    public void onError(Exception exception) {
        // Controls are removed first; the snackbar is skipped if the activity is gone or
        // finishing, or if no builder is returned.
        detachControls();
        if (activity != null && !activity.isFinishing()) {
            final SnackbarBuilder builder = MessageFactory.createSnackbar(activity);
            if (builder != null) {
                builder.setSnackText(Strings.mediaPlayerError()).show();
            }
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.info(TAG, Logger.methodName() + " " + className.flattenToString());

            MediaControlView controlView = controlsRef.get();

            // Stays true unless controls end up attached or refreshed, e.g. when the activity is
            // finishing or the holder view is missing; in that case both the controls and the
            // binding are torn down.
            boolean reset = true;
            if (activity != null && !activity.isFinishing()) {
                // The service is expected to return a BinderProvider.ServiceBinder; any other
                // IBinder fails this cast.
                serviceBinder = (BinderProvider.ServiceBinder) service;
                serviceBinder.setListener(PlayerServiceController.this);

                if (controlView == null) {
                    View view = activity.findViewById(R.id.fl_media_control_holder);
                    // A missing holder, or one that is not a FrameLayout, leaves reset true.
                    if (view != null && view instanceof FrameLayout) {
                        controlView = MediaControlView.attachTo((FrameLayout) view,
                                serviceBinder.getTitle(),
                                serviceBinder.getSubtitle(),
                                activity);
                        controlView.setMediaPlayerControl(PlayerServiceController.this);
                        controlsRef = new WeakReference<>(controlView);
                        reset = false;
                    }
                } else {
                    controlView.setTitle(serviceBinder.getTitle());
                    controlView.setSubtitle(serviceBinder.getSubtitle());
                    controlView.setMediaPlayerControl(PlayerServiceController.this);
                    reset = false;
                }
            }

            if (reset) {
                detachControls();
                unbindService();
            } else {
                // Syncs the controls from the binder right away, since no state callback may have
                // arrived yet.
                int playbackState = serviceBinder.getState();
                controlView.setBuffering(playbackState == 3 || playbackState == 2);
                controlView.setAudioPrepared(serviceBinder.isPrepared());
                controlView.updateState();
            }
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
        }

    };

    @Override
    public void onStart() {
        Class<?> service = this.serviceProvider.getServiceClass();
        if (service != null) {
            // Bind to service
            final Intent intent = new Intent(activity, service);
            this.bound = activity.bindService(intent, serviceConnection, 0);
        } else {
            // With no service registered, any existing controls are removed.
            detachControls();
        }
    }

    @Override
    public void onPostCreate() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        //register for service updates and refresh the controls
        this.serviceProvider.addListener(this);
        final MediaControlView controlView = controlsRef.get();
        if (controlView != null) {
            controlView.updateState();
        }
    }

    @Override
    public void onStop() {
        //rescind service callbacks and unbind
        this.serviceProvider.removeListener(this);
        unbindService();
        if (this.serviceBinder != null) {
            this.serviceBinder.setListener(null);
        }
    }

    @Override
    public void onDestroy() {
        //clean up view services/controllers
        final MediaControlView controlView = controlsRef.get();
        if (controlView != null) {
            controlView.setMediaPlayerControl(null);
            controlsRef.clear();
        }
        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }
        // With the activity null, later calls to unbindService skip the unbind.
        this.activity = null;
        this.serviceProvider = null;
        this.serviceBinder = null;
    }

    @Override
    public boolean isPlaying() {
        // Unlike isPlayWhenReady this also requires state 4, e.g. a binder that reports playing in
        // state 3 gives false here but true there.
        return (this.serviceBinder != null && this.serviceBinder.getState() == 4 && this.serviceBinder.isPlaying());
    }

    @Override
    public void setPlayWhenReady(boolean value) {
        if (this.serviceBinder != null) {
            this.serviceBinder.setPlayWhenReady(value);
        }
    }

    @Override
    public boolean isPlayWhenReady() {
        return (this.serviceBinder != null && this.serviceBinder.isPlaying());
    }

    @Override
    public int getBufferPercentage() {
        return (this.serviceBinder == null) ? 0 : this.serviceBinder.getBufferPercentage();
    }

    @Override
    public long getPosition() {
        return (this.serviceBinder == null) ? 0 : this.serviceBinder.getPosition();
    }

    @Override
    public long getDuration() {
        // Duration falls back to -1 and position to 0 while no binder is bound.
        return (this.serviceBinder == null) ? -1 : this.serviceBinder.getDuration();
    }

    @Override
    public void seekTo(long postion) {
        if (this.serviceBinder != null) {
            this.serviceBinder.seekTo(postion);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

    @Override
    public void onClose() {
        if (this.serviceBinder != null) {
            // Only asks the bound service to stop; nothing is detached here.
            this.serviceBinder.stop();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
    }
}
