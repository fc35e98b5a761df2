/*
 * Lists the events that have live polls, by start time with reverse order set. onCreate restores
 * any saved id list and then asks SessionLiveApi for the event serials matching the status filter.
 * Its callback refills serialEventIds and restarts the loader on the UI thread, and onCreateLoader
 * queries only those ids, or returns an empty loader when there are none. Opening a row navigates
 * to the event's live-polls details tab.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.selbero.azimov.interfaces.PairCallback;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.DetailsDisplayQueries;
import com.selbero.azimov.model2.DetailsTab;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventQueryBuilder;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;

public class SerialEventListFragment extends SessionListFragment {

    /**
     * Ids of the events to show; refilled by the fetch callback and carried across recreation in
     * the saved state.
     */
    private ArrayList<Long> serialEventIds = new ArrayList<>();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An empty list gives an empty loader, so no query is built without ids.
        if (serialEventIds.isEmpty()) {
            return SqlCursorLoader.createEmpty(getAppContext());
        } else {

            EventQueryBuilder builder = new EventQueryBuilder()
                    .setEventIds(serialEventIds)
                    .setSortColumn("event.time_start")
                    .setReverseOrder(true);

            return builder.build();
        }
    }


    @Override
    protected void openItem(long serial) {
        Event2 event = new Event2(serial);
        Nav nav = new Nav(event);
        // The details tab is chosen by the serial of the event's live-polls tab, passed as a
        // string.
        nav.setTab(Long.toString(DetailsTab.findTabSerialFor(event,
                DetailsDisplayQueries.DetailsStyleType.SESSION_LIVE_POLLS)));
        ReplaceInfoUtil.post(nav);
    }

    @Override
    protected Boolean isSortByName() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored ids are replaced as soon as the fetch below answers.
            if (savedInstanceState.containsKey("ARG_SERIALS_EVENTS_WITH_POLL")) {
                serialEventIds = ArrayUtils.toLongList(savedInstanceState.getLongArray("ARG_SERIALS_EVENTS_WITH_POLL"));
            }
        }
        // The fetch runs on every create, including after a restore.
        fetchSortedResults();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLongArray("ARG_SERIALS_EVENTS_WITH_POLL", ArrayUtils.toLongArray(serialEventIds));
        super.onSaveInstanceState(outState);
    }

    private void fetchSortedResults() {
        SessionLiveApi.getInstance().fetchSessionsWithPolls(getStatusFilter(),
                new PairCallback<ArrayList<String>>() {
                    @Override
                    public void onResult(Boolean success, ArrayList<String> dataObjectSerials) {
                        // Cleared first, so a failed or null result empties the list rather than
                        // keeping stale ids; only serials that resolve to an Event2 are kept.
                        serialEventIds.clear();
                        if (success != null && success && dataObjectSerials != null) {
                            for (String serial : dataObjectSerials) {
                                DataObject dataObject = SessionLiveApi.fromSerialKey(serial);
                                if (dataObject instanceof Event2) {
                                    serialEventIds.add(dataObject.getSerial());
                                }
                            }
                        }
                        // The loader is restarted even after a failure, so the empty result
                        // replaces the old rows.
                        AppUtil.runOnUiThread(getActivity(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        restartLoader();
                                    }
                                });
                    }
                });
    }

    /**
     * The status filter sent to fetchSessionsWithPolls (not a sort column of SessionListFragment).
     * The "status" param wins, then a last path segment like "status=closed" gives
     * "closed" (substring(7) drops "status="), else "open".
     */
    private String getStatusFilter() {
        Nav nav = getNavigation();
        String status = nav.getString("status");
        if (TextUtils.isEmpty(status)) {
            Uri uri = nav.toUri();
            if (uri.getLastPathSegment().startsWith("status=")) {
                status = uri.getLastPathSegment().substring(7);
            }
        }
        if (TextUtils.isEmpty(status)) {
            status = "open";
        }
        return status;
    }

    @Override
    protected void updateHeader() {
        // no header for this list
    }

}
