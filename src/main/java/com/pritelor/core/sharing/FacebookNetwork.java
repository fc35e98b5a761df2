/*
 * Connects the schedule-sharing flow of ShareScheduleBase to Facebook through the FacebookApi
 * singleton. Syncing starts in startShareSync, which makes sure a Facebook login and a linked
 * social profile exist before it hands over to the inherited authorize. The onShareEnabled
 * override fetches friends, replaces the FriendStore contents and passes the friends' ids to the
 * inherited syncFriends. Invite, share and post actions all follow one pattern: try the API call,
 * and if it throws LoginRequiredException, log in with the requesting activity and retry once.
 * Results reach callers only through the ShareResultListener or FinishListener they pass in.
 */
package com.pritelor.core.sharing;

import android.app.Activity;
import android.text.TextUtils;

import com.selbero.azimov.util.Logger;
import com.pritelor.core.navigation3.Attendee;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.exceptions.LoginRequiredException;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.FriendsCallback;
import com.selbero.azimov.listener.ShareResultListener;
import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.services.SocialNetwork;

import java.util.List;

public class FacebookNetwork extends ShareScheduleBase {

    @Override
    public String getProviderName() {
        return SocialNetwork.FACEBOOK.toString();
    }

    @Override
    public void startShareSync(final ShareResultListener callback) {

        // An empty stored social network id means no account is linked yet, so the profile must be
        // synced first; when an id is present, linking is skipped and authorization starts at
        // once.
        if (TextUtils.isEmpty(getSocialNetworkId())) {

            Logger.debug(this, "Step1: get social network id and email => empty...");

            // When the API already reports a login, no login step is needed and linking starts
            // directly.
            if (FacebookApi.getInstance().isLoggedIn()) {

                onLinkRequired(callback);

            } else {

                // Login is started with a null activity here, while the invite, share and post
                // paths pass the requesting activity.
                FacebookApi.getInstance().login(null, new FinishListener() {

                    @Override
                    public void onFinish(Boolean result) {

                        // A null result is reported as failure with no message, false maps to the
                        // localized network error text, and only true continues into linking.
                        if (result != null) {

                            if (result.booleanValue()) {

                                onLinkRequired(callback);

                            } else {

                                callback.onResult(false, Controller.getContext().getString(R.string.facebook_login_network_error));
                            }

                        } else {

                            callback.onResult(false, null);
                        }
                    }
                });
            }

        } else {

            Logger.debug(this, "Step1: get social network id and email => ok");
            authorize(callback);
        }
    }

    @Override
    public void onUnshared(Boolean result, ShareResultListener callback) {

        callback.onResult(result, null);
    }

    @Override
    public void inviteFriend(final Activity requestingActivity, final Attendee attendee) {

        // A LoginRequiredException triggers one login and, if that login succeeds, a single retry;
        // a second LoginRequiredException is only logged.
        try {

            FacebookApi.getInstance().inviteFriends(attendee);

        } catch (LoginRequiredException ire) {

            FacebookApi.getInstance().login(requestingActivity, new FinishListener() {

                @Override
                public void onFinish(Boolean result) {

                    if (result != null && result.booleanValue()) {

                        try {
                            FacebookApi.getInstance().inviteFriends(attendee);

                        } catch (LoginRequiredException ex) {

                            Logger.debug(this, "Facebook login required");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void share(final Activity requestingActivity) {

        try {

            // share reuses inviteFriends with a null attendee instead of a specific one, with the
            // same login-and-retry handling as inviteFriend.
            FacebookApi.getInstance().inviteFriends(null);

        } catch (LoginRequiredException ire) {

            FacebookApi.getInstance().login(requestingActivity, new FinishListener() {

                @Override
                public void onFinish(Boolean result) {

                    if (result != null && result.booleanValue()) {

                        try {
                            FacebookApi.getInstance().inviteFriends(null);

                        } catch (LoginRequiredException ex) {

                            Logger.debug(this, "Facebook login required");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void postScheduleShare(final Activity requestingActivity, final FinishListener socialNetworkListener) {

        // If shareEvent throws LoginRequiredException, login runs with the activity and shareEvent
        // is retried; a retry that throws again reports false, and an unsuccessful login passes
        // its own result, which may be null, to socialNetworkListener.
        try {

            FacebookApi.getInstance().shareEvent();

        } catch (LoginRequiredException ire) {

            FacebookApi.getInstance().login(requestingActivity, new FinishListener() {

                @Override
                public void onFinish(Boolean result) {

                    if (result != null && result.booleanValue()) {

                        try {
                            FacebookApi.getInstance().shareEvent();

                        } catch (LoginRequiredException ex) {

                            Logger.debug(this, "Facebook login required");
                            socialNetworkListener.onFinish(false);
                        }
                    } else {
                        socialNetworkListener.onFinish(result);
                    }
                }
            });
        }
    }

    @Override
    protected void onLinkRequired(final ShareResultListener callback) {

        // One listener serves both the profile sync's result and the forced false from the catch
        // below, so either kind of failure reaches callback the same way.
        FinishListener listener = new FinishListener() {

            @Override
            public void onFinish(Boolean result) {

                // Only an explicit true moves on to authorize; false or null is passed to callback
                // unchanged as the result, and a null callback is tolerated.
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
        };

        try {

            FacebookApi.getInstance().syncSocialProfile(listener);

        } catch (LoginRequiredException e) {

            Logger.error(this, "Facebook login required", e);
            // Feeding false into the same listener makes a missing login look exactly like an
            // unsuccessful profile sync.
            listener.onFinish(false);
        }
    }

    @Override
    protected void onShareEnabled(final ShareResultListener callback) {

        FriendsCallback friendsCallback = new FriendsCallback() {

            @Override
            public void onSuccess(List<Attendee> friends) {

                Logger.debug(this, "Step4: get friends => ok");

                // The stored friend list is replaced before syncing, and ids are collected in the
                // list's order; an empty list yields an empty array, which is still passed to
                // syncFriends.
                FriendStore.getInstance().replaceFriends(friends);

                String[] attendeeIds = new String[friends.size()];
                int i = 0;

                for (Attendee friend : friends) {
                    attendeeIds[i++] = friend.id;
                }

                syncFriends(attendeeIds, callback);
            }

            @Override
            public void onFailure(String errorMsg) {

                Logger.debug(this, "Step4: get friends => nok");

                if (callback != null) {
                    callback.onResult(false, errorMsg);
                }
            }
        };

        try {

            FacebookApi.getInstance().getFriends(friendsCallback);

        } catch (LoginRequiredException e) {

            Logger.error(this, "Facebook login required", e);
            // Routing a null message through onFailure makes the callback still receive false when
            // no login exists.
            friendsCallback.onFailure(null);
        }
    }

    @Override
    protected String getFailureMessage() {
        // Formats the shared access-error string with the network name filled in.
        return Controller.getInstance().getString(R.string.Error_access_x_account, "Facebook");
    }
}
