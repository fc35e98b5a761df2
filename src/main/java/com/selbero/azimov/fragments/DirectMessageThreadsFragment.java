package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.pritelor.config.Strings;
import com.selbero.azimov.adapters.EmptyMessageAdapter;
import com.selbero.azimov.adapters.InboxMessageAdapter;
import com.selbero.azimov.data.favorites.DirectMessageStore;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ConsentHelper;
import com.selbero.azimov.util.NetworkUtils;

/**
 * List of direct message threads
 */
public class DirectMessageThreadsFragment extends CursorListFragment2 {

    /**
     * Adapter for the message threads
     */
    private InboxMessageAdapter threadsAdapter;

    /**
     * Shown when there are no threads
     */
    private EmptyMessageAdapter emptyStateView;

    /**
     * On direct message thread read, reload
     *
     * @param readEvent
     */
    @com.squareup.otto.Subscribe
    public void onDirectMessageThreadRead(ConsentHelper.ThreadReadEvent readEvent) {
        reloadThreads();
    }

    @com.squareup.otto.Subscribe
    public void onNewDirectMessageReceived(ConsentHelper.NewMessageEvent messageEvent) {
        reloadThreads();
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    /**
     * Init cursor loader adapter
     */
    @Override
    protected void initLoader() {

        AttendeeApi.getInstance().syncAttendees(getActivity(), null);

        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        // adapter for the messages
        threadsAdapter = new InboxMessageAdapter(this);
        adapter.addAdapter(threadsAdapter);

        // callout with the information about private messages
        emptyStateView = new EmptyMessageAdapter(Strings.attendeeDirectMessageEmpty());
        // The callout stays hidden until a load returns no rows.
        emptyStateView.hide();
        adapter.addAdapter(emptyStateView);

        // set adapter
        setListAdapter(adapter);

        // list not shown until loaded
        setListShown(false);
    }

    /**
     * Reload latest messages
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadThreads();

        // trigger a refresh?
        if (NetworkUtils.isConnected()) {
            // Local threads reload first whatever the connection state. The server refresh runs
            // only when connected.
            ConsentHelper.getInstance().refreshMessages(requireActivity());
        }
    }

    /**
     * Reload the messages
     */
    private void reloadThreads() {
        // Loader id 0 with null args; onCreateLoader ignores both.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Load latest conversations from attendees
     *
     * @param id
     * @param args
     *
     * @return
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return DirectMessageStore.queryConversations(requireActivity());
    }

    /**
     * Populate view
     *
     * @param loader
     * @param cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // No null check here, so initLoader must have run before a load finishes.
        threadsAdapter.swapCursor(cursor);
        updateEmptyState(cursor);

        // display list
        setListShown(true);
    }

    /**
     * Update the empty state layout if required
     *
     * @param cursor
     */
    private void updateEmptyState(Cursor cursor) {
        // A null cursor is treated the same as zero rows and shows the callout.
        if (cursor == null || cursor.getCount() <= 0) {
            // show
            if (emptyStateView != null) {
                emptyStateView.show();
            }
        } else {
            // hide
            if (emptyStateView != null) {
                emptyStateView.hide();
            }
        }
    }

    /**
     * Clear adapter
     *
     * @param loader
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // threadsAdapter stays null until initLoader runs.
        if (threadsAdapter != null) {
            threadsAdapter.swapCursor(null);
        }
    }
}
