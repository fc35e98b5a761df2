/*
 * Implements the same ShareScheduleBase hooks for LinkedIn, but delegates each network step to
 * static LinkedIn helpers instead of catching login exceptions itself. Linking fetches the email
 * and id, then continues to the inherited authorize on success. onShareEnabled fetches friends,
 * replaces the FriendStore list and passes their ids to syncFriends. Invites report their outcome
 * to the user with a toast naming the attendee.
 */
package com.pritelor.core.sharing;

import android.app.Activity;
import android.content.Context;

import com.selbero.azimov.util.Logger;
import com.pritelor.core.navigation3.Attendee;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.FriendsCallback;
import com.selbero.azimov.listener.ShareResultListener;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.LinkedIn;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.util.List;

public class LinkedinNetwork extends ShareScheduleBase {

    @Override
    public String getProviderName() {
        return SocialNetwork.LINKEDIN.toString();
    }

    @Override
    public void onUnshared(Boolean result, ShareResultListener callback) {

        callback.onResult(result, null);
    }

    @Override
    public void inviteFriend(final Activity requestingActivity, final Attendee attendee) {

        // The name is captured before the asynchronous call and used inside the listener to build
        // the toast text.
        final String attendeeName = attendee.name;

        LinkedIn.inviteFriendToShare(requestingActivity, attendee, new FinishListener() {

            @Override
            public void onFinish(Boolean success) {

                // A null outcome shows no toast at all; true and false pick the success or failure
                // string, each formatted with the attendee's name.
                if (success != null) {

                    Context context = Controller.getContext();

                    if (success) {

                        MessageFactory.createToast().setText(
                            context.getString(R.string.share_my_sched_invite_success, attendeeName))
                            .show();
                    } else {

                        MessageFactory.createToast().setText(
                            context.getString(R.string.share_my_sched_invite_fail, attendeeName)).show();
                    }
                }
            }

        });
    }

    @Override
    public void share(final Activity requestingActivity) {

        // Sharing here posts a navigation to the friends-invite route rather than calling a
        // LinkedIn helper.
        ReplaceInfoUtil.post(new Nav("/friends_invite"));
    }

    @Override
    public void postScheduleShare(final Activity requestingActivity, final FinishListener socialNetworkListener) {

        LinkedIn.postScheduleShare(requestingActivity, socialNetworkListener);
    }

    @Override
    protected void onLinkRequired(final ShareResultListener callback) {

        LinkedIn.fetchEmailAndId(new FinishListener() {

            @Override
            public void onFinish(Boolean result) {

                // Only an explicit true moves on to authorize; otherwise the raw result, possibly
                // null, goes to callback.
                if (result != null && result.booleanValue()) {

                    Logger.debug(this, "Step1: get social network id and email => ok");
                    authorize(callback);

                } else {

                    Logger.debug(this, "Step1: get social network id and email => nok");

                    if (callback != null) {
                        callback.onResult(result, null);
                    }
                }
            }
        });
    }

    @Override
    protected void onShareEnabled(final ShareResultListener callback) {

        LinkedIn.fetchFriends(new FriendsCallback() {

            @Override
            public void onSuccess(List<Attendee> friends) {

                Logger.debug(this, "Step4: get friends => ok");

                FriendStore.getInstance().replaceFriends(friends);

                // Ids are copied in list order; an empty friend list still calls syncFriends with
                // an empty array.
                String[] attendeeIds = new String[friends.size()];
                int i = 0;

                for (Attendee friend : friends) {
                    attendeeIds[i++] = friend.id;
                }

                syncFriends(attendeeIds, callback);
            }

            @Override
            public void onFailure(String errorMsg) {

                // Unlike the Facebook variant, the error message is dropped and the callback
                // receives false with a null message.
                Logger.debug(this, "Step4: get friends => nok");

                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        });
    }

    @Override
    protected String getFailureMessage() {
        return Controller.getInstance().getString(R.string.Error_access_x_account, "Linkedin");
    }
}
