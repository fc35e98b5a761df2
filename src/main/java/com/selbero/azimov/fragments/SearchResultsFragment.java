/*
 * Shows search results as one merged list of sections: events per group, event types per group,
 * venues and attendees, each with its own adapter and cursor loader. configureAdapter builds the
 * sections that the settings enable. updateLoaderArgs then restarts one loader per section, using
 * id bands: 100+i for events, 200 for venues, 300+i for event types and 400 for attendees.
 * createCursorLoader, onLoadFinished and onLoaderReset all use the same id arithmetic to find the
 * matching query and adapter. Queries arrive as QueryEvent through Logger, which the fragment
 * registers with only between onStart and onStop.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapters.AttendeeAdapter;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.adapters.VenueAdapter;
import com.selbero.azimov.filter.SearchFilter;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.SearchQuery;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RegistrationStates;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends SearchFragment2 {

    /**
     * Index i links a group name, the event adapter at i and loader id 100+i.
     */
    private String[] eventGroupNames;
    /**
     * Index i links a group name, the event type adapter at i and loader id 300+i.
     */
    protected String[] typeGroupNames;
    protected VenueAdapter venueAdapter = null;
    private List<EventAdapter2> eventAdapters = null;
    protected List<EventTypeAdapter> eventTypeAdapters;
    private AttendeeAdapter attendeeAdapter;
    /**
     * Defaults to -1 and is passed to the event and event type queries, never to venues or
     * attendees.
     */
    private Long parentSerial = -1L;

    public static SearchResultsFragment newInstance(long parentSerial) {
        SearchResultsFragment s = new SearchResultsFragment();
        s.parentSerial = parentSerial;
        return s;
    }

    /**
     * React to a change of the registration state
     */
    @Subscribe
    public void onRegistrationStateChanged(RegistrationStates.StatusHolder status) {
        // check adapters
        if (eventAdapters != null && !eventAdapters.isEmpty()) {
            // update all adapters
            for (EventAdapter2 adapter : eventAdapters) {
                // Rebinds the event rows against their current cursors without running the query
                // again.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Respond to search text available
     */
    @Subscribe
    public void onSearchTextAvailable(QueryEvent value) {
        this.handleQuery(value);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Add sections to list
     */
    @Override
    protected void configureAdapter(com.commonsware.cwac.merge.MergeAdapter mAdapter) {
        // The order of these calls sets the section order in the merged list: events, event types,
        // venues, attendees.
        if (AppSettings.isEventSectionsEnabled()) {
            addEventSections(mAdapter);
        }
        if (AppSettings.isEventTypeSectionsEnabled()) {
            addEventTypeSections(mAdapter);
        }
        if (AppSettings.isVenueSectionEnabled()) {
            addVenueSection(mAdapter);
        }
        // updateLoaderArgs uses the same test, together with an adapter null check, before it
        // starts loader 400.
        if (hasAttendeeSection()) {
            addAttendeeSection(mAdapter);
        }
    }

    /**
     * Whether the attendee section is shown
     */
    private boolean hasAttendeeSection() {
        // the attendee section needs to be enabled and the db to be present
        return AppSettings.isAttendeeSectionEnabled() && AttendeeApi.getInstance().isDbPresent();
    }

    private void addAttendeeSection(com.commonsware.cwac.merge.MergeAdapter mAdapter) {
        this.attendeeAdapter = new AttendeeAdapter(getActivity());
        mAdapter.addAdapter(this.attendeeAdapter);
    }

    protected void addVenueSection(com.commonsware.cwac.merge.MergeAdapter mAdapter) {
        this.venueAdapter = new VenueAdapter(this, null);
        this.venueAdapter.setSectionsEnabled(false);
        mAdapter.addAdapter(venueAdapter);
    }

    protected void addEventTypeSections(com.commonsware.cwac.merge.MergeAdapter mAdapter) {
        if (AppSettings.isEventTypeGroupNamesEnabled()) {
            // If names are off or the list is empty, one default group is used. For example, an
            // empty array gives a single adapter titled searchIndexHeaderM.
            typeGroupNames = EventType.getGroupNames();
        } else {
            typeGroupNames = null;
        }

        if (typeGroupNames == null || typeGroupNames.length == 0) {
            // use default group name
            typeGroupNames = new String[]{Strings.searchIndexHeaderM()};
        }

        // Adapters are created and added in name order, so eventTypeAdapters.get(i) always matches
        // typeGroupNames[i].
        eventTypeAdapters = new java.util.ArrayList<EventTypeAdapter>(
                typeGroupNames.length);
        for (int i = 0; i < typeGroupNames.length; i++) {
            EventTypeAdapter typeAdapter = new EventTypeAdapter(getActivity(),
                    true, null);
            typeAdapter.setSectionsEnabled(false);
            eventTypeAdapters.add(typeAdapter);
            mAdapter.addAdapter(typeAdapter);
        }
    }

    /**
     * Add the event section to the list
     */
    private void addEventSections(com.commonsware.cwac.merge.MergeAdapter mAdapter) {
        // get group names
        if (AppSettings.isEventGroupNamesEnabled()) {
            // Falls back to a single default group, just as addEventTypeSections does.
            eventGroupNames = Event2.getGroupNames(getActivity());
        } else {
            eventGroupNames = null;
        }

        if (eventGroupNames == null || eventGroupNames.length == 0) {
            // use default group name
            eventGroupNames = new String[]{Strings.searchEventHeaderM()};
        }

        // create
        eventAdapters = new java.util.ArrayList<EventAdapter2>(
                eventGroupNames.length);
        for (int i = 0; i < eventGroupNames.length; i++) {
            // create event adapter
            EventAdapter2 eventAdapter = EventAdapter2.createAdapter(
                    getActivity(), null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The event id is read from the clicked row's tag and that event is
                            // reloaded.
                            long contentId = EventAdapter2.getIdFromTag(v);
                            new Event2(contentId).reload();
                        }

                    }, null);

            eventAdapter.setUseAltDateFormat(true);
            eventAdapter.setShowHeader(true);
            eventAdapter.setSectionsEnabled(false);
            // The list position matches the group index, which onLoadFinished relies on.
            eventAdapters.add(eventAdapter);
            mAdapter.addAdapter(eventAdapter);
        }
    }

    @Override
    protected int getMinQueryLength() {
        return AppSettings.getMinSearchLength();
    }

    @Override
    protected void updateLoaderArgs(Bundle loaderArgs) {
        // create event loaders
        if (AppSettings.isEventSectionsEnabled()) {
            // This needs configureAdapter to have filled eventGroupNames first; the ids stay
            // inside 100–199 only while there are at most 100 groups.
            for (int i = 0; i < eventGroupNames.length; i++) {
                getLoaderManager().restartLoader(100 + i, loaderArgs, this);
            }
        }

        // create venues loaders (only one)
        if (AppSettings.isVenueSectionEnabled()) {
            getLoaderManager().restartLoader(200, loaderArgs, this);
        }

        // create event types loaders
        if (AppSettings.isEventTypeSectionsEnabled()) {
            for (int i = 0; i < typeGroupNames.length; i++) {
                // With more than 99 type groups, ids would reach 400 and be treated as the
                // attendee loader.
                getLoaderManager().restartLoader(300 + i, loaderArgs, this);
            }
        }

        // create attendees loaders (only one)
        if (hasAttendeeSection() && this.attendeeAdapter != null) {
            // Restarts only when addAttendeeSection has actually created the adapter.
            getLoaderManager().restartLoader(400, loaderArgs, this);
        }
    }

    @Override
    protected SqlCursorLoader createCursorLoader(int id, String query) {
        // if query is empty, return an empty cursor loader. Otherwise some
        // query like "LIKE '%%'" can still return lots of rows which might
        // mean unnecessary slow down
        if (TextUtils.isEmpty(query)) {
            // Every section still gets a loader, and so an empty cursor that clears its rows.
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        // Id 102, for example, gives index 2 and eventGroupNames[2].
        if (id >= 100 && id < 200) {
            // grab index
            int index = id - 100;

            // With group names off, the default name only titles the section, and null applies no
            // group filter.
            String groupName = AppSettings.isEventGroupNamesEnabled()
                    ? eventGroupNames[index] : null;
            return SearchQuery.create(getActivity(), query,
                    parentSerial, groupName);
        } else if (id == 200) {
            // Venues use a different overload that takes the query as its last argument and no
            // parent serial.
            return SearchQuery.create(getActivity(), "", "", query);
        } else if (id == 400) {
            // create loader for attendees
            return Attendee2.search(getAppContext(), query);
        } else if (id >= 300) {
            // group name
            String groupName = null;

            if (AppSettings.isEventTypeGroupNamesEnabled()) {
                // grab index
                int index = id - 300;

                groupName = typeGroupNames[index];
            }

            // category filter
            String[] categoryFilter = null;
            // Guests get the configured category filters; logged-in users get none.
            if (!AttendeeApi.getInstance().isLoggedIn()) {
                categoryFilter = AppSettings.getGuestCategoryFilters();
            }

            // also a custom filter has to be applied here
            SearchFilter customFilter = new SearchFilter();
            // An enabled custom filter replaces any guest filters with its single value.
            if (customFilter.isEnabled()) {
                categoryFilter = new String[]{customFilter.getValue()};
            }

            return SearchQuery.create(getActivity(), query,
                    parentSerial, groupName, categoryFilter);
        }
        // Reached for ids below 100 and for 201–299.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results are ignored for a null cursor or when isAdded() is false.
        if (this.isAdded() && cursor != null) {
            int loaderId = loader.getId();

            // These bands match the ids used in updateLoaderArgs and createCursorLoader.
            if (loaderId >= 100 && loaderId < 200) {
                int index = loaderId - 100;

                // set section key
                eventAdapters.get(index).setHeaderTitle(
                        buildResultsTitle(cursor.getCount(),
                                eventGroupNames[index]));

                // disable show more
                eventAdapters.get(index).setShowMoreEnabled(false);

                // swap to data
                eventAdapters.get(index).swapCursor(cursor);

            } else if (loaderId == 200) {
                // set section title
                venueAdapter.setSectionKey(buildResultsTitle(cursor.getCount(),
                        Strings.searchVenueHeaderM()));

                // disable show more
                venueAdapter.setShowMoreEnabled(false);

                // swap to data
                venueAdapter.swapCursor(cursor);
            } else if (loaderId == 400) {
                // set section title
                this.attendeeAdapter.setSectionKey(buildResultsTitle(cursor.getCount(),
                        Strings.attendeeSearchHeader()));
                // Unlike the other sections, attendees keep their show-more setting.
                this.attendeeAdapter.swapCursor(cursor);
            } else if (loaderId >= 300) {
                int index = loaderId - 300;

                // Grouping is turned off, so the group name serves as this section's title.
                eventTypeAdapters.get(index).setGrouped(false);
                eventTypeAdapters.get(index).setGroupName(
                        buildResultsTitle(cursor.getCount(),
                                typeGroupNames[index]));

                // disable show more
                eventTypeAdapters.get(index).setShowMoreEnabled(false);

                // swap to data
                eventTypeAdapters.get(index).swapCursor(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Each adapter drops its cursor here because the loader is about to release it.
        int loaderId = loader.getId();

        if (loaderId >= 100 && loaderId < 200) {
            int index = loaderId - 100;

            EventAdapter2 adapter = eventAdapters.get(index);
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        } else if (loaderId == 200 && venueAdapter != null) {
            venueAdapter.swapCursor(null);
        } else if (loaderId == 400 && attendeeAdapter != null) {
            attendeeAdapter.swapCursor(null);
        } else if (loaderId >= 300) {
            int index = loaderId - 300;

            EventTypeAdapter adapter = eventTypeAdapters.get(index);
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }
    }

    @Override
    public void onStop() {
        // Unregistering in onStop and registering after super.onStart means query and registration
        // events are handled only while the fragment is started.
        Logger.unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.register(this);
    }

}
