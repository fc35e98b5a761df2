package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.favorites.ReminderEvent;
import com.selbero.azimov.detail.CalendarChangedEvent;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.RegistrationEventAdapter;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.model2.ThemeManager.ThemeDrawableBuilder;
import com.selbero.azimov.services.RegistrationStates;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Loads the favorite events of the types given in the arguments.
 *
 */
public class ItemListFragment extends LoaderListFragment {

    // variables
    protected boolean refreshEnabled = true;

    /**
     * Registration changes only redraw the current rows; the query is not rerun.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @com.squareup.otto.Subscribe
    public void onRegistrationStateChanged(final RegistrationStates.StatusHolder status) {
        cursorAdapter.notifyDataSetChanged();
    }

    @com.squareup.otto.Subscribe
    public void onStatusChange(final FavoriteChangeEvent statusChangedEvent) {
        // refresh the list of events
        onDataChanged();
    }

    /**
     * Listen for the event which occurs when a reminder is changed and refresh
     * the list
     *
     * @param event The event
     */
    @com.squareup.otto.Subscribe
    public void onReminderChange(final ReminderEvent event) {
        onDataChanged();
    }

    /**
     * Listen for the event which occurs when a calendar entry changes and
     * refresh the list
     *
     * @param event The event
     */
    @com.squareup.otto.Subscribe
    public void onCalendarChange(final CalendarChangedEvent event) {
        onDataChanged();
    }


    /**
     * Clearing refreshEnabled makes the next onLoadFinished skip the auto scroll, so a refresh
     * caused by a favorite, reminder or calendar change does not jump the list. onLoadFinished
     * sets the flag back.
     */
    @Override
    protected void onDataChanged() {

        // disable the auto scroll
        refreshEnabled = false;

        super.onDataChanged();
    }

    @Override
    public void initLoader() {
        super.initLoader();

        onPrepareLoader();

        // hand the section adapter to the hook
        setListAdapter(sectionAdapter);

        // create
        cursorAdapter = RegistrationEventAdapter.createRegistrationAdapter(getActivity(), null, itemClickListener, null);
        // The cast requires RegistrationEventAdapter.create to return an EventAdapter2; anything
        // else throws ClassCastException here.
        EventAdapter2 adapter = (EventAdapter2) cursorAdapter;

        adapter.enableReminders();
        adapter.setGroupByDate(true);
        adapter.setUseAltDateFormat(false);
        sectionAdapter.addAdapter(cursorAdapter);
        setListShown(false);

        // Start out with a progress indicator.
        restartLoader();
    }

    @Override
    protected SqlCursorLoader createLoader() {

        //query for the user favorites
        String[] type = getArguments().getStringArray("type");
        // Requires arguments holding a "type" string array; without arguments this throws
        // NullPointerException.
        return EventFavoriteStore.queryFavorites(Controller.getContext(), type);
    }

    /**
     * Automatically scrolls the list to the current or next event on load
     * depending on if the current time is over or before the event.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // Only loads not preceded by onDataChanged auto scroll; a skipped load re-arms the flag
        // for the next one.
        if (refreshEnabled) {
            // if we are due to refresh, auto scroll to the current event
            int index = Event2.indexOfCurrentEvent(data) + getListView().getAdapter().getCount() - cursorAdapter.getCount();
            // The cursor index is shifted by the rows the list adapter has beyond the cursor
            // adapter. Example: current event at cursor index 3, list adapter 12 rows, cursor
            // adapter 10 rows, selection 5.
            setSelection(index);
        } else {
            // re-enable the refresh
            refreshEnabled = true;
        }
    }

    /**
     * Fetches the empty icon drawable and returns it.
     *
     * @return The empty icon drawable
     */
    @Override
    public Drawable getEmptyIcon() {
        // Uses the event favorite icon in place of the base class's favorite icon.
        return ThemeDrawableBuilder
                .of(getAppContext())
                .withResId(R.drawable.btn_event_favorite_0)
                .build();
    }

    /**
     * A listener for clicks on a event item, this opens the event
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ListView list = getListView();

            long id = EventAdapter2.getIdFromTag(view);
            // Ids of 0 or less and a missing list view are ignored.
            if (id > 0L && list != null) {
                selectedPosition = list.getPositionForView(view);
                // Header rows are subtracted so selectedPosition counts adapter rows only;
                // position 4 with one header gives 3.
                selectedPosition -= list.getHeaderViewsCount();
                Event2 event = new Event2(id);

                // re-load
                event.reload();
            }
        }
    };

    /**
     * Hook which receives the section adapter; does nothing by default
     *
     * @param adapter The section adapter
     */
    protected void setListAdapter(com.commonsware.cwac.merge.MergeAdapter adapter) {
        // does nothing
    }
}
