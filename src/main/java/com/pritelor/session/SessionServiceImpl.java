/*
 * Backs SessionService with one SessionChannel for each kind of news, created with the object and
 * returned by its getter. Every caller of a getter therefore shares the same channel and its
 * latest value. Only the schedule sync switch is built from a constructor argument.
 */
package com.pritelor.session;

import android.content.Context;

import com.pritelor.core.product.DeviceInfo2;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.Role;
import com.pritelor.core.sync.SyncSnapshot;
import com.pritelor.schedule.sync.ScheduleSyncController;
import com.pritelor.schedule.sync.SyncState;
import com.pritelor.tracking.request.RequestQueue;
import com.selbero.azimov.fragments.NavRequest;
import com.selbero.azimov.services.ResultMarker;
import com.selbero.azimov.services.SessionCallback;

import java.util.List;

/**
 * The session service: one channel of each kind, kept for the life of the app.
 */
public class SessionServiceImpl implements SessionService {

    /**
     * Built from deviceInfo, so its two flags live in that object's preferences rather than in
     * this service.
     */
    private final ScheduleSyncController scheduleSync;
    /**
     * Each channel starts empty: getLatest returns null until something is posted, and flush
     * returns a channel to that state.
     */
    private final SessionChannel<SyncState> settingsSync = new SessionChannel<>();
    private final SessionChannel<SyncSnapshot> syncScheduler = new SessionChannel<>();
    private final SessionChannel<SessionCallback> session = new SessionChannel<>();
    /**
     * Typed Object, so it takes any value; like every channel, it posts only non-null values on
     * the app's event bus.
     */
    private final SessionChannel<Object> bus = new SessionChannel<>();
    private final SessionChannel<SyncSnapshot> repository = new SessionChannel<>();
    /**
     * SessionInitializer posts the stored sync snapshot here at start-up, when there is one.
     */
    private final SessionChannel<SyncSnapshot> userUpdates = new SessionChannel<>();
    private final SessionChannel<List<Role>> itemUpdates = new SessionChannel<>();
    private final SessionChannel<ResultMarker> newUserUpdates = new SessionChannel<>();
    private final SessionChannel<SyncSnapshot> identityUpdates = new SessionChannel<>();
    private final SessionChannel<NavRequest> subscriptions = new SessionChannel<>();
    /**
     * One queue serves the whole service; enqueue is synchronized and drops the oldest request
     * once 100 are held.
     */
    private final RequestQueue requestQueue = new RequestQueue();

    public SessionServiceImpl(Context context, Product product, DeviceInfo2 deviceInfo) {
        // The controller reads and writes these preferences on each call and keeps no copy of the
        // flags itself.
        this.scheduleSync = new ScheduleSyncController(deviceInfo);
    }

    @Override
    public ScheduleSyncController getScheduleSync() {
        return scheduleSync;
    }

    @Override
    public SessionChannel<SyncState> getSettingsSync() {
        return settingsSync;
    }

    @Override
    public SessionChannel<SyncSnapshot> getSyncScheduler() {
        return syncScheduler;
    }

    @Override
    public SessionChannel<SessionCallback> getSession() {
        return session;
    }

    @Override
    public SessionChannel<Object> getBus() {
        return bus;
    }

    @Override
    public SessionChannel<SyncSnapshot> getRepository() {
        return repository;
    }

    @Override
    public SessionChannel<SyncSnapshot> getUserUpdates() {
        return userUpdates;
    }

    @Override
    public SessionChannel<List<Role>> getItemUpdates() {
        return itemUpdates;
    }

    @Override
    public SessionChannel<ResultMarker> getNewUserUpdates() {
        return newUserUpdates;
    }

    @Override
    public SessionChannel<SyncSnapshot> getIdentityUpdates() {
        return identityUpdates;
    }

    @Override
    public SessionChannel<NavRequest> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
