/*
 * Hosts a SessionTwitterFragment inside the details screen. createView makes a FrameLayout with a
 * fixed id and immediately starts a fragment transaction that places the fragment into the
 * container with that id. The session key is passed to the fragment as an argument. Event items
 * without a hashtag are not attached at all.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.selbero.azimov.fragments.SessionTwitterFragment;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.services.SessionLiveApi;

/**
 * Session live section
 */
public class SessionDetailsSection extends DetailsSection {

    public SessionDetailsSection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);
    }

    @Override
    protected View createView(ViewGroup parent) {

        // create the backing layout view
        FrameLayout layout = new FrameLayout(parent.getContext());
        // The container fills the parent in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(params);
        // The fragment transaction below targets this id, so both places must use getContainerId.
        layout.setId(getContainerId());

        // attach details fragment
        attachDetailsFragment();

        return layout;
    }

    /**
     * Attach the details fragment
     */
    protected void attachDetailsFragment() {

        // get the activity
        FragmentActivity activity = getActivity();
        // With no activity there is no fragment manager, and the empty container is returned as it
        // is.
        if (activity == null) {
            return;
        }

        // Create the twitter fragment
        SessionTwitterFragment fragment = new SessionTwitterFragment();
        Bundle bundle = new Bundle();
        // The fragment reads the session key from its arguments under "details_session_id".
        bundle.putString("details_session_id", SessionLiveApi.getSerialKey(item));

        fragment.setArguments(bundle);

        // now start a new fragment transaction
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in a container with this id, so a second createView
        // does not stack fragments.
        ft.replace(getContainerId(), fragment);

        // A finishing activity skips the commit, and the transaction is not applied.
        if (!activity.isFinishing()) {
            ft.commit();
        }
    }

    @Override
    public boolean needsSideMargins() {
        // The fragment spans the full width, without the usual side margins.
        return false;
    }

    @Override
    public FormItem.VisibilityState getAttachState() {

        // Only event items are checked: an empty or null hashtag gives NOT_ATTACHED. Every other
        // item type is VISIBLE.
        if (item.isType("event") && TextUtils.isEmpty(((Event2) item).getHashtag())) {
            return FormItem.VisibilityState.NOT_ATTACHED;
        } else {
            return FormItem.VisibilityState.VISIBLE;
        }
    }

    private int getContainerId() {
        // The one container id shared by the layout and the fragment transaction.
        return 12452;
    }

}
