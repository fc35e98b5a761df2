/*
 * Shows a category's events in two sections of one MergeAdapter, upcoming first and previous
 * second, each a two-line MultiEventAdapter that shares itemClickListener. showEventList fills
 * both from PidTable using the category and sort column that CategoryEventsFragment reads from the
 * arguments, and releaseCursors closes both cursors after the parent's release.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.R;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.multievent.MultiEventAdapter;
import com.selbero.azimov.util.CursorUtils;

/**
 * Split the upcoming and previous events
 */
public class SplitEventsFragment extends CategoryEventsFragment {

    protected MultiEventAdapter previousAdapter;
    protected MultiEventAdapter upcomingAdapter;

    @Override
    public void populateEventData(Context context, com.commonsware.cwac.merge.MergeAdapter adapter) {

        // use the layout for a two line item
        upcomingAdapter = new MultiEventAdapter(context, R.layout.row_2lines,
                getString(R.string.multievent_picker_upcoming_events), null, itemClickListener);
        previousAdapter = new MultiEventAdapter(context, R.layout.row_2lines,
                getString(R.string.multievent_picker_previous_events), null, itemClickListener);

        // set
        adapter.addAdapter(upcomingAdapter);
        adapter.addAdapter(previousAdapter);

    }

    @Override
    public void showEventList(Context context) {

        // verify attached
        if(isDetached()) {
            return;
        }

        // load the data
        Cursor cursor = PidTable.getInstance(context).getUpcomingPids(category, sortColumn);
        // Both queries take the same category and sortColumn, so the two sections share one sort
        // order.
        upcomingAdapter.swapCursor(cursor);

        Cursor prevCursor = PidTable.getInstance(context).getPastPidsInCategory(category, sortColumn);
        previousAdapter.swapCursor(prevCursor);

        // update
        if (upcomingAdapter.getCount() > 0 || previousAdapter.getCount() > 0) {
            // Either section having a row is enough for SUCCESS; only both empty gives EMPTY.
            loadState = LoadState.SUCCESS;
            updateStatusIndicator();
        } else {
            loadState = LoadState.EMPTY;
            updateStatusIndicator();
        }
    }

    @Override
    public void releaseCursors() {
        super.releaseCursors();

        // The null checks cover a release that happens before populateEventData has created the
        // adapters.
        if (upcomingAdapter != null) {
            CursorUtils.closeCursor(upcomingAdapter.getCursor());
        }

        if (previousAdapter != null) {
            CursorUtils.closeCursor(previousAdapter.getCursor());
        }
    }
}
