package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.adapters.AttendeeAdapter;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.adapters.RegistrationEventAdapter;
import com.selbero.azimov.adapters.VenueAdapter;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.favorites.NotesStore;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RegistrationStates;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * A fragment which shows only notes
 *
 */
public class NotesFragment extends LoaderListFragment {

    // variables
    private androidx.loader.app.LoaderManager loaderManager;
    private String[] types = new String[0];

    // data
    private AttendeeAdapter headerAdapter;
    private EventAdapter2 notesAdapter;
    private EventTypeAdapter eventsAdapter;
    private VenueAdapter venueAdapter;
    /**
     * Each loader id is also its bit: 1 notes, 2 event types, 4 tags, 8 attendees. A bit is set
     * when its loader is started and cleared when it finishes; the list is revealed once all bits
     * are clear.
     */
    private int loadMask;
    /**
     * True once any loader finished since the last restart returned rows.
     */
    private boolean hasResults;

    @com.squareup.otto.Subscribe
    public void onStatusChange(final FavoriteChangeEvent statusChangedEvent) {
        // refresh the list of events
        onDataChanged();
    }

    @com.squareup.otto.Subscribe
    public void onRegistrationStateChanged(final RegistrationStates.StatusHolder status) {
        if (notesAdapter != null) {
            notesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Listen for note changes so we can update the adapters
     *
     * @param event The event
     */
    @com.squareup.otto.Subscribe
    public void onNoteChanged(final NotesStore.NotesChangedEvent event) {
        restartLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loader callbacks
        loaderManager = androidx.loader.app.LoaderManager.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // only load if we are using
        if (sectionAdapter != null) {
            restartLoader();
        }
    }

    @Override
    public void initLoader() {
        // Adapters are built only on the first call; later calls only restart the loaders.
        if (sectionAdapter == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // types stays the empty array only without arguments; a bundle without "type" sets
                // it to null.
                types = bundle.getStringArray("type");
            }

            onPrepareLoader();

            // create the adapter
            sectionAdapter = new com.commonsware.cwac.merge.MergeAdapter();

            // events adapter
            notesAdapter = RegistrationEventAdapter.createRegistrationAdapter(getActivity(), null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openItem(view);
                }
            }, null);
            notesAdapter.setGroupByDate(true);
            notesAdapter.setUseAltDateFormat(false);
            sectionAdapter.addAdapter(notesAdapter);

            // event types adapter
            eventsAdapter = new EventTypeAdapter(getActivity(), true, null);
            if (AppSettings.isGroupByName()) {
                eventsAdapter.setGrouped(false);
                eventsAdapter.setGroupName(Strings.getGroupName());
            } else {
                eventsAdapter.setGrouped(AppSettings.isGroupedByDefault());
                eventsAdapter.setShowHeaders(AppSettings.isShowHeadersByDefault());
            }
            sectionAdapter.addAdapter(eventsAdapter);

            // tags adapter
            venueAdapter = new VenueAdapter(this, null);
            venueAdapter.setSectionKey(Strings.getVenueSectionTitle());
            sectionAdapter.addAdapter(venueAdapter);


            // add the attendees section when attendees can be loaded
            if (canLoadAttendees()) {
                addAttendeeAdapter();
            }

            // set the adapter
            setListAdapter(sectionAdapter);

            // hide the list and start the init process
            setListShown(false);
        }

        // start loader
        restartLoader();
    }

    /**
     * Opens the event of the clicked list item
     *
     * @param v The view of the item in the list
     */
    private static void openItem(View v) {
        long id = EventAdapter2.getIdFromTag(v);

        final Event2 event = new Event2(id);
        ReplaceInfoUtil.reloadData(event);
    }

    /**
     * Whether attendees with notes can be loaded
     *
     * @return True when the attendee api is ready and can sync
     */
    public boolean canLoadAttendees() {

        AttendeeApi api = AttendeeApi.getInstance();
        // Both conditions are needed; restartLoader uses the same check before starting loader 8.
        return api.isReadyForUse() && api.canSync();
    }

    /**
     * Adds the attendee adapter to the section adapter once
     */
    private void addAttendeeAdapter() {
        // check headers if we need
        if (headerAdapter == null) {
            headerAdapter = new AttendeeAdapter(getActivity());
            headerAdapter.setSectionKey(Strings.getAttendeeSectionTitle());
            sectionAdapter.addAdapter(headerAdapter);
        }
    }


    @Override
    protected void restartLoader() {
        // reset and reload
        hasResults = false;
        // Both are reset before the loaders start so an earlier round is not counted.
        loadMask = 0;

        // check activity
        if (isAdded()) {

            // events with notes
            loaderManager.restartLoader(1, null, this);
            loadMask |= 1;

            // event types
            loaderManager.restartLoader(2, null, this);
            loadMask |= 2;

            // event tags
            loaderManager.restartLoader(4, null, this);
            loadMask |= 4;

            // attendees
            if (canLoadAttendees()) {
                loaderManager.restartLoader(8, null, this);
                loadMask |= 8;
            }
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Ids match the loadMask bits set in restartLoader; any other id gets an empty loader
        // instead of null.
        switch (id) {
            // notes
            case 1:
                return NotesStore.queryNotes(getActivity(), types);

            // attendees with notes
            case 8:
                return NotesStore.queryAttendees(getActivity(), types);

            // event types with notes
            case 2:
                return NotesStore.queryEventTypes(getActivity(), types);

            // event tags with notes
            case 4:
                return NotesStore.queryVenues(getActivity(), types);
        }

        // empty loader for any other id
        return SqlCursorLoader.createEmpty(getAppContext());
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

        // Each case hands its cursor to its section and clears its bit; a null cursor counts as no
        // rows.
        switch (loader.getId()) {
            case 8:
                if (headerAdapter != null) {
                    headerAdapter.swapCursor(data);
                }
                loadMask &= ~8;
                break;

            case 1:
                notesAdapter.swapCursor(data);
                // Clears the bit that restartLoader set for this id.
                loadMask &= ~1;
                break;

            case 2:
                eventsAdapter.swapCursor(data);
                loadMask &= ~2;
                break;

            case 4:
                venueAdapter.swapCursor(data);
                loadMask &= ~4;
                break;
        }

        // check count
        hasResults |= data != null && data.getCount() > 0;

        // update list after all items are loaded
        if (loadMask == 0) {
            // Set the list adapter
            setListAdapter(sectionAdapter);

            // show the list
            setListShown(true);
            setEmptyState(hasResults);
        }
    }

    /**
     * Sets up the empty view with localised data
     *
     * @return The global empty title string
     */
    @Override
    public String getEmptyTitle() {
        return getString(R.string.no_notes_title);
    }

    /**
     * Sets up the empty view with localised data
     *
     * @return The global empty subtitle string
     */
    @Override
    public String getEmptySubtitle() {
        return getString(R.string.no_notes_subtitle);
    }

    /**
     * Fetches the empty icon drawable and returns it.
     *
     * @return The empty icon drawable
     */
    @Override
    public Drawable getEmptyIcon() {
        // The notes empty view shows no icon.
        return null;
    }

    @Override
    protected SqlCursorLoader createLoader() {
        // Returns null because this fragment overrides restartLoader and onCreateLoader and never
        // asks for the base query.
        return null;
    }

    /**
     * Override this to set the title and get it
     *
     * @return The title of the fragment
     */
    @Override
    public CharSequence getTitle() {
        return "";
    }
}
