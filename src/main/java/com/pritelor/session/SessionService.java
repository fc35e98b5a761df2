package com.pritelor.session;

import com.pritelor.core.AppInfoSource;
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
 * The user's session: what it syncs and the news it hands around.
 */
public interface SessionService extends AppInfoSource {

    /**
     * @return the switch of schedule sync
     */
    ScheduleSyncController getScheduleSync();

    /**
     * @return the changes of the user's sync settings
     */
    SessionChannel<SyncState> getSettingsSync();

    /**
     * @return the snapshots waiting to be synced
     */
    SessionChannel<SyncSnapshot> getSyncScheduler();

    /**
     * @return the callbacks of the session
     */
    SessionChannel<SessionCallback> getSession();

    /**
     * @return the session's general news
     */
    SessionChannel<Object> getBus();

    /**
     * @return the snapshots kept of the user
     */
    SessionChannel<SyncSnapshot> getRepository();

    /**
     * @return the signed-in user's snapshots
     */
    SessionChannel<SyncSnapshot> getUserUpdates();

    /**
     * @return the user's roles
     */
    SessionChannel<List<Role>> getItemUpdates();

    /**
     * @return the marks of a user that signed in for the first time
     */
    SessionChannel<ResultMarker> getNewUserUpdates();

    /**
     * @return the snapshots after an identity was added
     */
    SessionChannel<SyncSnapshot> getIdentityUpdates();

    /**
     * @return the requests of screens for updates of what they show
     */
    SessionChannel<NavRequest> getSubscriptions();

    /**
     * @return the queue of tracking requests
     */
    RequestQueue getRequestQueue();
}
