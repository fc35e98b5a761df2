/*
 * Lists events through EventAdapter2, querying with EventQueryBuilder. initLoader reads filters
 * from the navigation argument (event or category ids, time period, placement, reverse order),
 * adds a header, builds the adapter and restarts loader 0; onCreateLoader turns those fields into
 * the query. Subclasses change the query, name sorting or header by overriding onCreateLoader,
 * isSortByName and updateHeader, and favorite changes that affect events redraw the rows.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventCategory;
import com.selbero.azimov.model2.EventQueryBuilder;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ViewUtils;

public class SessionListFragment extends ClickableListFragment {

    private static final String LOG_TAG = SessionListFragment.class.toString();

    /**
     * The value -1 means no filter; updateHeader and onCreateLoader both test for it.
     */
    protected long eventId = -1;
    protected long categoryId = -1;
    private boolean filterByEvent;
    private Event2.Period timeFilter;
    private boolean showAtBottom;
    private boolean reverseOrder;

    @com.squareup.otto.Subscribe
    public void onFavoriteChanged(FavoriteChangeEvent event) {
        // Only changes that affect Event2 redraw, and notifyDataSetChanged redraws without
        // querying again.
        if (event.affects(Event2.class)) {
            cursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initLoader() {
        super.initLoader();

        // get extra parameters
        Nav nav = readNavigationArg();
        if (nav != null) {
            String propEventId = nav.getSerial();
            if (!TextUtils.isEmpty(propEventId)) {
                // Long.parseLong throws NumberFormatException when the serial is not numeric.
                eventId = Long.parseLong(propEventId);
            }
            categoryId = nav.getCategoryId();
            filterByEvent = nav.isFilterByEvent();

            String time = nav.getTime();
            if (!TextUtils.isEmpty(time)) {
                // Only "now" and "next", in any case, set a period; other values leave timeFilter
                // as it was, null at first.
                if (time.toLowerCase().equals("now")) {
                    timeFilter = Event2.Period.NOW;
                } else if (time.toLowerCase().equals("next")) {
                    timeFilter = Event2.Period.FUTURE;
                }
            }

            String placement = nav.getPlacement();
            if (!TextUtils.isEmpty(placement)) {
                // Only "bottom", in any case, turns on bottom placement.
                if (placement.toLowerCase().equals("bottom")) {
                    showAtBottom = true;
                }
            }

            reverseOrder = nav.isReverseOrder();

        }
        // Runs after the fields above are set because the default header reads eventId.
        updateHeader();

        final EventAdapter2 adapter = EventAdapter2.createAdapter(getActivity(), null, clickListener, null);
        adapter.setUseAltDateFormat(true);
        // Grouping and sorting by name come from settings, given whether the sort column is not
        // time_start.
        adapter.setGroupByName(AppSettings.groupByName(!isSortedByTimeStart()));
        adapter.setSortByName(isSortByName());
        cursorAdapter = adapter;
        sectionAdapter.addAdapter(cursorAdapter);
        restartLoader();
    }


    protected Boolean isSortByName() {
        return AppSettings.sortByName(!isSortedByTimeStart());
    }

    private boolean isSortedByTimeStart() {
        // Compares with the exact string "time_start"; a null sort column would throw here.
        return getSortColumn().equals("time_start");
    }

    protected void restartLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }

    protected void updateHeader() {
        String headerTitle = null;
        // The header is the cached title for eventId when set, otherwise the localized "all"; with
        // showParentCategoryHeader on, a two-line header adds the parent title when serialOf
        // returns a nonzero serial.
        if (eventId != -1) {
            headerTitle = EventCategory.cacheKeyFor(eventId);
        } else {
            headerTitle = getString(R.string.all);
        }

        if (!TextUtils.isEmpty(headerTitle)) {
            if (AppSettings.showParentCategoryHeader()) {
                long parentSerial = EventCategory.serialOf(eventId);
                String parentTitle = null;
                if (parentSerial != 0) {
                    parentTitle = EventCategory.cacheKeyFor(parentSerial);
                }
                sectionAdapter.addView(ViewUtils.createListHeader2Lines(getActivity(),
                        headerTitle, parentTitle));
            } else {
                sectionAdapter.addView(ViewUtils.HeaderBuilder.of(getActivity(), headerTitle).build());
            }
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {
            case 0:

                EventQueryBuilder builder = new EventQueryBuilder()
                        .setTimeFilter(timeFilter)
                        .setCategory(categoryId)
                        .setSortColumn(getSortColumn())
                        .setPlacementBottom(showAtBottom)
                        .setReverseOrder(reverseOrder);

                // event ID filter
                if (eventId != -1) {
                    // eventId first filters as a category id; with filterByEvent it is instead
                    // used as a parent reference. For eventId 42 this gives category ids "42", or
                    // null ids and parent ref 42.
                    builder.setCategoryIds(String.valueOf(eventId));
                    if (filterByEvent) {
                        builder.setCategoryIds(null);
                        builder.setCategoryParentRef(eventId);
                    }
                }
                return builder.build();

        }

        // Loader ids other than 0 get no loader.
        return null;
    }

    private String getSortColumn() {
        return AppSettings.getEventSortColumn();
    }
}
