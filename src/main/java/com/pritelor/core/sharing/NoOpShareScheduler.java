/*
 * Implements the schedule-sharing service as switched off. It reports itself unsupported and not
 * enabled, returns empty texts, and answers each listener-based request at once without network
 * work. Only unshare does real work: it clears the share flag on the attendee profile, and also
 * locally when the cloud confirms, then passes the outcome on.
 */
package com.pritelor.core.sharing;

import android.app.Activity;

import com.pritelor.core.navigation3.Attendee;
import com.pritelor.core.share.ScheduleShareService;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.listener.ShareResultListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncUserPrefs;

import java.util.HashMap;

/**
 * A service that does nothing
 */
public class NoOpShareScheduler implements ScheduleShareService {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getProviderName() {
        // Empty rather than null, so callers can use the value without a null check.
        return "";
    }

    @Override
    public String getNoFriendMessage() {
        return "";
    }

    @Override
    public void postScheduleShare(Activity activity, FinishListener listener) {
        // Completes at once with true, so callers waiting on postScheduleShare carry on.
        listener.onFinish(true);
    }

    @Override
    public void inviteFriend(Activity activity, Attendee attendee) {
        // Do nothing
    }

    @Override
    public void share(Activity activity) {
        // Do nothing
    }

    @Override
    public void startShareSync(ShareResultListener listener) {
        // Reports false with no message at once, without contacting any service.
        listener.onResult(false, null);
    }

    @Override
    public void syncSchedule(ShareResultListener listener) {
        listener.onResult(false, null);
    }

    @Override
    public void unshare(ShareResultListener listener) {
        // This builds the same single-entry request that ShareScheduleBase.unshare sends. The
        // capacity of 3 only sizes the map.
        HashMap<String, String> map = new HashMap<>(3);
        map.put("share_my_schedule", "0");

        // Mark schedule as unshared in cloud
        AttendeeApi.getInstance().updateProfileFull(map, null, AttendeeApi.getInstance().canSync(), new FinishListener() {
            @Override
            public void onFinish(Boolean result) {

                // Only a confirmed true clears the local flag; a null or false result leaves it
                // set.
                if (result != null && result) {
                    SyncUserPrefs.setShareMyScheduleEnabled(false);
                }

                // The result is passed on unchanged and may be null.
                listener.onResult(result, null);
            }
        });
    }
}
