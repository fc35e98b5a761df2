/*
 * Lists recently opened events from PidTable. A long press, followed by a confirmation, removes
 * the event's access record and reloads the list. Each reload closes the cursor it replaces, and
 * onDestroyView closes the last one. storeEventCid does nothing here.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.multievent.MultiEventAdapter;
import com.selbero.azimov.util.CursorUtils;

public class RecentEventsFragment extends AbsMultiEventPicker {

    /**
     * Created in populateEventData; showEventList uses it without a null check.
     */
    protected MultiEventAdapter recentAdapter;

    @Override
    public void populateEventData(final Context context, com.commonsware.cwac.merge.MergeAdapter adapter) {
        recentAdapter = new MultiEventAdapter(context, R.layout.row_2lines, null, null, itemClickListener, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.multievent_picker_recent_remove_confirm))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row view's tag holds its Event; a row without one is left alone.
                            Event event = (Event) view.getTag();
                            if (event != null) {
                                PidTable.getInstance(context).clearAccess(event.getPid());
                                // Reloading right after clearing access drops the removed row from
                                // the list.
                                showEventList(context);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
                return true;
            }
        });
        adapter.addAdapter(recentAdapter);
    }

    @Override
    public void showEventList(Context context) {
        if (isDetached()) return;

        // get all recently accessed pids
        Cursor cursor = PidTable.getInstance(context).getRecentlyAccessedPids();

        // set the adapter and close previous cursor
        CursorUtils.close(recentAdapter.swapCursor(cursor));

        // refresh the empty status
        if (cursor.getCount() <= 0) {
            // Zero rows gives EMPTY; one or more rows gives SUCCESS.
            loadState = LoadState.EMPTY;
            updateStatusIndicator();
        } else {
            loadState = LoadState.SUCCESS;
            updateStatusIndicator();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the cursor still held by the adapter, since each earlier one was closed when
        // showEventList swapped it out.
        MultiEventAdapter recentAdapter = this.recentAdapter;
        if (recentAdapter != null) {
            CursorUtils.close(recentAdapter.getCursor());
        }
    }

    @Override
    public void storeEventCid(Context activity, String data) {

    }

}
