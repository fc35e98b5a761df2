/*
 * Shows either a sharing activation prompt or a friends list, chosen by whether the tracker from
 * Product reports itself enabled. In the enabled case, showFriendsList builds a merge adapter from
 * an optional share toggle, the friends adapter and an empty-state message. It then shows a
 * progress view, starts loader 0 and asks the tracker to sync, restarting the loader when the sync
 * reports true. onLoadFinished fills the friends adapter, updates the empty message and swaps the
 * progress view for the list. A ShareStatusEvent from the Logger bus repeats the enabled check, so
 * unsharing falls back to the prompt.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritelor.config.AppSettings;
import com.pritelor.core.events.share.ShareStatusEvent;
import com.pritelor.core.navigation3.Attendee;
import com.pritelor.core.product.Product;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.AttendeeAdapter2;
import com.selbero.azimov.adapters.EmptyMessageAdapter;
import com.selbero.azimov.listener.ShareResultListener;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.BottomBarView;

/**
 * A friends fragment to display shared friends
 */
public class FriendsFragment extends CursorListFragment2 {
    /**
     * Stays -1 unless the navigation argument has a non-empty serial; any value above zero makes
     * onCreateLoader load that category's favorite events instead of shared friends, e.g. serial
     * "42" gives 42.
     */
    private long categoryId;
    private View emptyProgress;
    private View listView;
    /**
     * A new Object is created on each onCreateView. It is both the bottom bar's owner tag and the
     * invite item's tag, so the bar and the item are matched by identity to this view instance.
     */
    private Object inviteTag;
    private EmptyMessageAdapter emptyStateIndicator;
    protected AttendeeAdapter2 friendsAdapter;

    /**
     * Otto subscriber for share status changes, including the ShareStatusEvent(false) posted after
     * a successful unshare below; it reruns the prompt-or-list decision.
     */
    @com.squareup.otto.Subscribe
    public void onShareMyScheduleStatusChanged(ShareStatusEvent event) {
        initLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inviteTag = new Object();
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.listView = view.findViewById(android.R.id.list);
        this.emptyProgress = view.findViewById(R.id.empty_progress);
    }

    @Override
    protected void initLoader() {
        // The two branches are mutually exclusive layouts: the activate container and the content
        // layout are each hidden when the other is shown.
        if (!Product.getInstance().createTracker().isEnabled()) {
            showActivatePrompt();
        } else {
            showFriendsList();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is destroyed stops share events from reaching initLoader
        // once there is no view to update.
        Logger.unregister(this);
        super.onDestroyView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Nav nav = readNavigationArg();
        this.categoryId = -1;

        if(nav != null) {
            String serial = nav.getSerial();
            if(!TextUtils.isEmpty(serial)) {
                // Integer.parseInt throws NumberFormatException for a non-numeric serial; the int
                // is widened to the long field.
                this.categoryId = Integer.parseInt(serial);
            }
        }
    }

    /**
     * listView and emptyProgress are only assigned in onViewCreated, so this and showList must not
     * run before it.
     */
    private void showEmptyProgress() {
        listView.setVisibility(View.GONE);
        emptyProgress.setVisibility(View.VISIBLE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyProgress.setVisibility(View.GONE);
    }

    private void showActivatePrompt() {
        final View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.content_layout).setVisibility(View.GONE);
        view.findViewById(R.id.activate).setVisibility(View.VISIBLE);
        // Uses the activity's fragment manager, so each call replaces whatever fragment is already
        // in the activate container.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activate, new ShareMyScheduleFragment()).commit();
    }

    private void showFriendsList() {
        final View view = getView();
        if (view == null) {
            return;
        }

        final ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.activate);
        viewGroup.setVisibility(View.GONE);
        // Clears the views that the activate prompt's fragment left in the container before that
        // container is hidden.
        viewGroup.removeAllViews();
        view.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);

        // Rows appear in the order adapters are added: share toggle and divider if supported, then
        // friends, then the empty message.
        final com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        if (AppSettings.isInviteEnabled()) {
            showInviteBar();
        }

        // This must run before adapter.addAdapter(friendsAdapter) below, which adds the friends adapter to
        // the list adapter.
        createFriendsAdapter();
        addShareToggle(adapter);
        adapter.addAdapter(friendsAdapter);
        // The empty message text comes from the tracker; it stays hidden until a load finishes
        // with no rows.
        emptyStateIndicator = new EmptyMessageAdapter(getShareKey());
        emptyStateIndicator.hide();
        adapter.addAdapter(emptyStateIndicator);
        setListAdapter(adapter);

        // The progress view stays up until onLoadFinished calls showList.
        showEmptyProgress();
        restartLoader();

        Product
            .getInstance()
                .createTracker()
                .syncSchedule(new ShareResultListener() {
                    @Override
                    public void onResult(Boolean result, String value) {
                        // Only a true result reloads; null or false is ignored. The reload is
                        // posted to the main thread and skipped when getActivity() is null or isResumed() is false.
                        if (result != null && result) {
                            AppUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null || !isResumed()) {
                                        return;
                                    }

                                    restartLoader();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Show an invite bar at the bottom of the screen
     */
    protected void showInviteBar() {
        // If the layout has no bottom bar, no invite item is added.
        final BottomBarView bottomBar = ViewUtils.findView(getView(), R.id.bbv_bottom_bar);

        if (bottomBar == null) {
            return;
        }

        // The bar is cleared and given the owner tag before the item is built with the same tag.
        bottomBar.clear();
        bottomBar.setOwnerTag(inviteTag);

        final String title = getString(R.string.bottom_invite_friends);
        // build attaches the item to the bar through setBar. A click shares through the tracker
        // only while the fragment still has an activity.
        new BottomBarItem.Builder(title, null)
                .setClickAction(new Runnable() {
                    @Override
                    public void run() {
                        final androidx.fragment.app.FragmentActivity activity = getActivity();
                        if (activity != null) {
                            Product
                                    .getInstance()
                                    .createTracker()
                                    .share(activity);
                        }
                    }
                })
                .setTag(inviteTag)
                .setBar(bottomBar)
                .build();
    }

    /**
     * Adds a toggle to toggle the sharing
     *
     * @param adapter the adapter to add the toggle button to
     */
    protected void addShareToggle(com.commonsware.cwac.merge.MergeAdapter adapter) {
        final Activity activity = getActivity();

        // Without tracker support no toggle or divider is added, and the list starts directly with
        // friends.
        if (!Product.getInstance().createTracker().isSupported()) {
            return;
        }

        if (activity != null) {
            // The toggle layout is resolved by name at runtime through ResourceUtils rather than a
            // generated R field.
            final View toggle = activity.getLayoutInflater().inflate(ResourceUtils.getIdentifier("layout", "share_my_sched_toggle"), null);
            final Button toggleButton = (Button) toggle.findViewById(R.id.share_my_sched_toggle_btn);
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline the tap is ignored, with no message shown.
                    if(!NetworkUtils.isOnline()) {
                        return;
                    }

                    // The spinner cannot be cancelled, so it blocks the screen until unshare
                    // reports back; it is dismissed whether the result is success or failure.
                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage(Controller.getContext().getString(R.string.loading));
                    dialog.setCancelable(false);
                    dialog.show();

                    Product.getInstance()
                            .createTracker()
                            .unshare(new ShareResultListener() {
                                @Override
                                public void onResult(Boolean result, String value) {

                                    dialog.dismiss();

                                    // A null or false result is treated as failure and shows the
                                    // generic error toast. On success, a ShareStatusEvent(false)
                                    // is posted on the main thread, which reaches
                                    // onShareMyScheduleStatusChanged and reruns initLoader.
                                    if (result == null || !result) {
                                        MessageFactory
                                                .createToast()
                                                .setTextResId(R.string.generic_error_msg)
                                                .show();
                                    } else {
                                        AppUtil.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.post(new ShareStatusEvent(false));
                                            }
                                        });
                                    }
                                }
                            });
                }
            });

            // The toggle and divider are added as plain views, ahead of the friends adapter in the
            // merge adapter.
            adapter.addView(toggle);
            adapter.addView(ViewUtils.createDefaultDivider(activity));

        }
    }

    protected String getShareKey() {
        return Product.getInstance().createTracker().getNoFriendMessage();
    }

    /**
     * On click, nothing happens when friends are disabled. The clicked view's tag is cast to
     * Attendee. In local mode the attendee is looked up in FriendStore by its social-network id,
     * and a detail screen opens only if a match is found. Otherwise a "/friend" navigation
     * carrying the id as serial is posted.
     */
    protected void createFriendsAdapter() {
        this.friendsAdapter = new AttendeeAdapter2(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean friendsEnabled = AppSettings.isFriendsEnabled();

                if (!friendsEnabled) {
                    return;
                }

                Attendee attendee = ((Attendee) view.getTag());

                if (AppSettings.isLocalFriendsMode()) {
                    Attendee2 attendee2 = FriendStore.getInstance().findAttendeeBySocialNetwork(attendee.id);
                    if(attendee2 != null) {
                        Attendee2.openDetail(attendee2.getSerial());
                    }
                } else {
                    Nav nav = new Nav("/friend");
                    nav.setSerial(attendee.id);
                    ReplaceInfoUtil.post(nav);
                }
            }
        });
    }

    private void restartLoader() {
        // Both the first load and the reload after sync use restartLoader on id 0, so each one
        // runs a fresh query instead of reusing a cached result.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (categoryId > 0) {
            return FriendStore.getInstance().getFavoriteEventsLoader(getActivity(), categoryId);
        }

        return FriendStore.getInstance().getSharedFriendsLoader(getActivity());
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // The adapter is only created in showFriendsList, so it is null when the prompt was shown
        // instead.
        if (friendsAdapter != null) {
            friendsAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // The cursor fills the adapter first, then the empty message is updated, then the list
        // replaces the progress view.
        friendsAdapter.swapCursor(data);
        updateEmptyState(data);

        showList();
    }

    private void updateEmptyState(Cursor data) {
        // A null cursor and a cursor with zero rows both show the empty message.
        if (data == null || data.getCount() <= 0) {
            if (emptyStateIndicator != null) {
                emptyStateIndicator.show();
            }
        } else {
            if (emptyStateIndicator != null) {
                emptyStateIndicator.hide();
            }
        }
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }
}
