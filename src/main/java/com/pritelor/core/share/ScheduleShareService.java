package com.pritelor.core.share;

import android.app.Activity;

import com.pritelor.core.navigation3.Attendee;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.listener.ShareResultListener;

/**
 * Share my schedule through a social network: links the user's account, shares the schedule with
 * friends found there and syncs the friends' schedules.
 */
public interface ScheduleShareService {

    /**
     * @return whether sharing can be offered at all
     */
    boolean isSupported();

    /**
     * @return whether the user shares the schedule now
     */
    boolean isEnabled();

    /**
     * @return the network's name, as shown to the user
     */
    String getProviderName();

    /**
     * @return the text shown while the user has no friends to list
     */
    String getNoFriendMessage();

    /**
     * Posts the schedule share to the network.
     */
    void postScheduleShare(Activity activity, FinishListener listener);

    /**
     * Invites one friend to share schedules.
     */
    void inviteFriend(Activity activity, Attendee attendee);

    /**
     * Lets the user invite friends from the network.
     */
    void share(Activity activity);

    /**
     * Turns sharing on: links, authorizes and shares, then reports the result.
     */
    void startShareSync(ShareResultListener listener);

    /**
     * Syncs the shared schedules of the user's friends.
     */
    void syncSchedule(ShareResultListener listener);

    /**
     * Turns sharing off.
     */
    void unshare(ShareResultListener listener);
}
