package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.selbero.azimov.R;
import com.selbero.azimov.cache.CategoryTable;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.multievent.MultiEventAdapter;
import com.selbero.azimov.util.CursorUtils;

/**
 * Lists the events of a single category
 */

public class CategoryEventsFragment extends AbsMultiEventPicker {

    /**
     * Defaults of -1 and "" apply when the arguments carry no EXTRA_CATEGORY or EXTRA_SORT.
     */
    protected MultiEventAdapter eventAdapter;
    protected int category = -1;
    protected String sortColumn = "";

    @Override
    protected void bindClickListener() {
        super.bindClickListener();

        // The bundle from getArguments() is dereferenced directly, so it must not be null.
        Bundle bundle = getArguments();

        if (bundle.containsKey("EXTRA_CATEGORY")) {
            category = bundle.getInt("EXTRA_CATEGORY");
        }

        if (bundle.containsKey("EXTRA_SORT")) {
            // EXTRA_SORT must hold a PidTable.SortOrder; its column name becomes the sort used by
            // every query here.
            sortColumn = ((PidTable.SortOrder) bundle.getSerializable("EXTRA_SORT")).getColomnName();
        }

    }

    @Override
    public void populateEventData(Context context, com.commonsware.cwac.merge.MergeAdapter adapter) {

        // query title
        String title = CategoryTable.getInstance(context)
                .getCategoryTitle(category);

        // use the layout for a two line item
        eventAdapter = new MultiEventAdapter(context, R.layout.row_2lines,
                title, null, itemClickListener);

        // add the adapters
        adapter.addAdapter(eventAdapter);

    }

    @Override
    public void showEventList(Context context) {
        // verify attached
        if (isDetached()) {
            return;
        }

        // load the listing
        Cursor cursor = PidTable.getInstance(context).getPidsInCategory(category, sortColumn);

        // swap in the new data
        CursorUtils.closeCursor(eventAdapter.swapCursor(cursor));

        // update the load state
        if (cursor.getCount() <= 0) {
            // EMPTY when the cursor has no rows, otherwise SUCCESS.
            loadState = LoadState.EMPTY;
            updateStatusIndicator();
        } else {
            loadState = LoadState.SUCCESS;
            updateStatusIndicator();
        }

    }

    @Override
    public void releaseCursors() {
        super.releaseCursors();

        if (eventAdapter != null) {
            CursorUtils.closeCursor(eventAdapter.getCursor());
        }

    }

    /**
     * This listing does not store or refresh an event cid.
     */
    @Override
    public void storeEventCid(Context context, String eventCid) {

        // nothing to do here...
    }

}
