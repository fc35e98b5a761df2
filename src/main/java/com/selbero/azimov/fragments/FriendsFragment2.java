/*
 * A friends list variant that loads only friends not yet shared with and hides the bottom invite
 * bar. Tapping a row's button reads the Attendee from the tapped view's tag and sends an invite
 * through the product tracker. It also drops the share toggle that the parent adds to the merged
 * adapter.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.pritelor.core.product.Product;
import com.pritelor.core.navigation3.Attendee;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.AttendeeAdapter2;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.BottomBarView;

/**
 * Fragment listing friends, with the invite bar hidden
 */
public class FriendsFragment2 extends FriendsFragment {

    @Override
    protected void createFriendsAdapter() {
        friendsAdapter = new AttendeeAdapter2(this.getActivity(),
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter must tag the clicked view with its Attendee, or this cast
                        // fails.
                        final Attendee attendee = (Attendee) view.getTag();
                        Product.getInstance().createTracker().inviteFriend(getActivity(), attendee);
                    }
                });
    }

    @Override
    protected String getShareKey() {
        return LocalizedStrings.get("share_my_sched_all_friends");
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads the unshared-friends query instead of the parent's.
        return FriendStore.getInstance().getUnsharedFriendsLoader(getActivity());
    }

    @Override
    protected void showInviteBar() {
        // hide this
        BottomBarView bottomBarView = ViewUtils.findView(this.getView(), R.id.bbv_bottom_bar);
        if(bottomBarView != null) {
            bottomBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty so no share toggle row is added.
     */
    @Override
    protected void addShareToggle(com.commonsware.cwac.merge.MergeAdapter adapter) {
    }
}
