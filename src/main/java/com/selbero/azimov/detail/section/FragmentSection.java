package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selbero.azimov.fragments.LiveAccessFragment;
import com.selbero.azimov.interfaces.BackPressHandler;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.TabbedSection;
import com.selbero.azimov.model.CountType;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;

/**
 * Extension of fragment section for details fragments.
 */
public abstract class FragmentSection extends DetailsSection implements LifecycleListener, TabbedSection {

    // current
    private androidx.fragment.app.Fragment currentFragment;

    // top margin
    protected int topMargin;

    /**
     * Both the login sync and an attendee database change recheck which fragment to show. The
     * container check is on, so nothing is swapped while the container is not in the hierarchy.
     */
    @com.squareup.otto.Subscribe
    protected void onAttendeeLogin(AttendeeApi.SyncCompletedEvent event) {
        showFragment(true);
        ensureJoined();
    }

    @com.squareup.otto.Subscribe
    protected void onAttendeeDbDownload(AttendeeApi.DbChangedEvent event) {
        showFragment(true);
        ensureJoined();
    }

    /**
     * Public constructor.
     *
     * @param c      the cursor
     * @param host   the host
     * @param object the object
     */
    public FragmentSection(Cursor c, ContentHost host, DataObject object) {
        super(c, host, object);
    }

    @Override
    protected View createView(ViewGroup container) {
        // get layout
        FrameLayout layout = new FrameLayout(container.getContext());

        // layout params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // set margin
        params.setMargins(0, topMargin, 0, 0);
        // The params type matches a LinearLayout parent, and the top margin comes from
        // setTopMargin().
        layout.setLayoutParams(params);

        // The id lets swapFragment() find this container and place the fragment in it.
        layout.setId(getContainerId());
        return layout;
    }

    /**
     * The full fragment is shown only when the attendee is logged in, the database is attached and
     * the attendee row exists. Otherwise LiveAccessFragment is shown with this section's login title and
     * picture.
     */
    protected void showFragment(boolean attendeeLoaded) {
        // check login
        boolean isLoggedIn = AttendeeApi.getInstance().isLoggedIn();
        boolean dbAttached = AttendeeApi.getInstance().isDbAttached();

        androidx.fragment.app.Fragment f;

        // bundle
        Bundle b = new Bundle();

        // check
        if (isLoggedIn && dbAttached && new Attendee2(AttendeeApi.getInstance().getAttendeeId()).hasSerial()) {
            // new fragment
            f = createFragment();

            b.putString("details_session_id",
                    SessionLiveApi.getSerialKey(item));

        } else {
            // unlocked fragment
            f = new LiveAccessFragment();

            b.putString("KEY_TITLE", getLoginTitle());
            b.putInt("KEY_PICTURE_RES_ID", getPictureResId());
        }

        // set args
        f.setArguments(b);

        // swap in the fragment
        swapFragment(f, attendeeLoaded);
    }

    /**
     * Does nothing without an activity or fragment, or when a fragment of the same class is
     * already current. Repeated calls from tab selection and events therefore do not recreate it,
     * while switching from LiveAccessFragment to the full fragment still happens.
     */
    private void swapFragment(androidx.fragment.app.Fragment fragment, boolean ensureContainerAttached) {

        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null || fragment == null) {
            return;
        }

        // skip if a fragment of the same class is already shown
        if (this.currentFragment != null
                && fragment.getClass().getName().equals(currentFragment.getClass().getName())) {
            return;
        }

        // ensure attached
        if (ensureContainerAttached) {
            // If the container is missing, currentFragment is left unchanged, so a later call can
            // still perform the swap.
            if (activity.findViewById(getContainerId()) == null) {
                return;
            }
        }

        // swap and add current fragment
        currentFragment = fragment;

        // commit main detail fragment
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(getContainerId(), fragment);
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.register(this);
    }

    @Override
    public void onDestroy() {
        Logger.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // nada
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // nada
    }

    @Override
    public void onStart() {
        // registered on the bus in onCreate
    }

    @Override
    public void onStop() {
        // nada
    }

    @Override
    public void onResume() {
        // nada
    }

    @Override
    public void onPause() {
        // nada
    }

    @Override
    public void onLowMemory() {
        // nada
    }

    @Override
    public String getCountLabel() {
        // get count of unread messages
        int unreadCount = SessionLiveApi.getInstance().getUnreadCount(this.item, getCountType());

        // display the count
        return unreadCount > 0 ? "(" + unreadCount + ")" : "";
    }


    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // check fragment
        if (this.currentFragment != null && this.currentFragment.isVisible()) {
            if (this.currentFragment instanceof BackPressHandler) {
                return ((BackPressHandler) this.currentFragment).handleBackPress();
            }
        }

        return false;
    }

    @Override
    public void setTopMargin(int margin) {
        this.topMargin = margin;
    }

    @Override
    public boolean fillsViewport() {
        return true;
    }

    @Override
    public void onTabSelected() {
        // Joins first, then shows without the container check, because the tab is being selected.
        ensureJoined();

        showFragment(false);
    }

    /**
     * Joins only when not recently joined, so repeated tab selections and login events do not
     * rejoin each time.
     */
    private void ensureJoined() {
        // get instance
        final SessionLiveApi api = SessionLiveApi.getInstance();

        // check if recently joined
        if (!api.hasRecentlyJoined(this.item)) {
            // join if not
            api.joinRadar(this.item);
        }
    }

    protected abstract int getPictureResId();

    protected abstract String getLoginTitle();

    protected abstract androidx.fragment.app.Fragment createFragment();

    protected abstract CountType getCountType();

    protected abstract int getContainerId();
}
