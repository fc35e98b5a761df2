/*
 * Shows up to three friend avatars for an event, plus an ellipsis and a counted title, and opens
 * the full friends page on tap. The section applies only when the tracker reports enabled and the
 * item is an event. In that case createView starts the loader at once, and again after
 * syncSchedule reports back. onLoadFinished fills the avatars from the cursor and records whether
 * any rows came back, and getAttachState combines that with canShowFriends. hasFriends is also
 * saved and restored through the instance state bundle.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.pritelor.core.product.Product;
import com.selbero.azimov.model2.ResourceUtils;
import com.pritelor.core.navigation3.Attendee;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.listener.ShareResultListener;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovTextView;

public class FriendsSection extends DetailsSection implements LifecycleListener {

    /**
     * Whether the last load returned any rows. It is also saved and restored under
     * "state_should_show".
     */
    private boolean hasFriends = false;

    public FriendsSection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);
    }

    @Override
    protected View createView(ViewGroup parent) {
        // The inflated layout is stored in view first, because populateAvatars and the sync
        // callback both read it.
        view = LayoutInflater.from(getContext()).inflate(R.layout.details_friends,
                parent, false);

        // When friends can't be shown, no loader starts. getAttachState still hides the
        // section because canShowFriends is false.
        if (canShowFriends()) {

            // restart the loader once the login status has been refreshed
            Product.getInstance().createTracker().syncSchedule(new ShareResultListener() {
                @Override
                public void onResult(Boolean success, String error) {

                    AppUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback may arrive after the section is gone, so the loader
                            // restarts only while a context and a view still exist. The success
                            // flag and error are not used.
                            if (getContext() != null && view != null) {
                                startLoader();
                            }
                        }
                    });
                }
            });

            // start the loader now
            startLoader();
        }

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader is keyed by the item's serial.
        return FriendStore.getInstance().getFavoriteEventsLoader(getContext(), item.getSerial());
    }

    /**
     * Whether the friends section may be shown.
     *
     * @return true for events when the user is logged in
     */
    public boolean canShowFriends() {

        // hidden when not logged in
        if (!Product.getInstance().createTracker().isEnabled()) {
            // When the tracker is not enabled, the section is hidden whatever the item type.
            return false;
        }

        // only shown for events
        if (!item.isType("event")) {
            return false;
        }

        return true;
    }

    @Override
    public FormItem.VisibilityState getAttachState() {
        if (canShowFriends()) {
            // Visible only when canShowFriends holds and the last load returned rows.
            return hasFriends ? FormItem.VisibilityState.VISIBLE : FormItem.VisibilityState.HIDDEN;
        } else {
            return FormItem.VisibilityState.HIDDEN;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Avatars are rebuilt before hasFriends changes, so the view already matches the new
        // cursor when visibility and the listener are updated.
        populateAvatars(cursor);

        if (cursor.getCount() > 0) {
            hasFriends = true;
        } else {
            hasFriends = false;
        }

        updateVisibility();
        notifyListener();
    }

    /**
     * Populate up to 3 avatars
     *
     * @param cursor Cursor indicating list of friends
     */
    private void populateAvatars(Cursor cursor) {
        // The full row count drives the title and the ellipsis, even though at most three avatars
        // are drawn.
        int size = cursor.getCount();
        int c = 0;

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.friends_avatars);
        layout.removeAllViews();

        // Rewinds to before the first row so that every load is read from the start, wherever the
        // cursor was left.
        cursor.moveToPosition(-1);
        // Stops after three avatars. For example, a cursor of 5 rows gives 3 avatars.
        while (cursor.moveToNext() && c < 3) {
            View avatar = LayoutInflater.from(context).inflate(R.layout.friend_avatar, null);
            ImageView imageView = (ImageView) avatar.findViewById(R.id.friend_avatar);

            layout.addView(avatar);

            // Columns 0 to 3 are read by position, so the query has to return them in the order
            // the Attendee constructor takes them.
            Attendee attendee = new Attendee(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3));

            ImageUtils.ImageLoader.load(imageView,
                    attendee.thumbUrl).placeholder(ViewUtils.getPlaceholderDrawable(context,
                    ViewUtils.PlaceholderType.ATTENDEE)).start();

            c++;
        }

        // More than three rows adds a "..." label after the avatars; exactly three rows shows no
        // label.
        if (size > 3) {
            // add the ellipsis
            AzimovTextView label = new AzimovTextView(getContext());
            label.setText("...");

            layout.addView(label);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        // The plural title picks its quantity form from the full count. For example, 5 friends
        // uses the form for 5 and formats 5 into it.
        title.setText(Controller.getAppContext().getResources().getQuantityString(
                ResourceUtils.getIdentifier("plurals", "friends_title"), size, size));

        // set on click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping opens the "/friends" route for this item's serial. The listener is set
                // again on each load.
                Nav nav = new Nav("/friends");
                nav.setSerial("" + item.getSerial());
                ReplaceInfoUtil.post(nav);
            }
        });
    }

    @Override
    public void onStart() {
        // no op
    }

    @Override
    public void onStop() {
        // no op
    }

    @Override
    public void onResume() {
        // no op
    }

    @Override
    public void onPause() {
        // no op
    }

    @Override
    public void onDestroy() {
        // no op

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the last load's result so that getAttachState can answer before a new load
            // finishes. A missing key gives false.
            hasFriends = savedInstanceState.getBoolean("state_should_show", false);
        }
    }

    @Override
    public void onLowMemory() {
        // no op
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // no op
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onRestoreInstanceState reads.
        outState.putBoolean("state_should_show", hasFriends);
    }
}
