package com.selbero.azimov.fragments;

import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.adapters.VenueAdapter;
import com.selbero.azimov.data.favorites.FavoriteVenues;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Lists the venues of the types given in the arguments.
 *
 */
public class TypeListFragment extends LoaderListFragment {

    @com.squareup.otto.Subscribe
    public void onStatusChange(final FavoriteChangeEvent statusChangedEvent) {
        // refresh the list of events
        onDataChanged();
    }

    @Override
    protected SqlCursorLoader createLoader() {

        //query for the categories / themes / attendees
        String[] type = getArguments().getStringArray("type");
        // Requires arguments holding a "type" string array; without arguments this throws
        // NullPointerException. The venue search uses the favorite venue serials as its alias.
        String alias = FavoriteVenues.getActiveSerials();

        return FavoriteVenues.searchVenues(getActivity(), alias, type);
    }

    @Override
    public void initLoader() {
        super.initLoader();

        onPrepareLoader();

        // create the cursor adapter
        cursorAdapter = new VenueAdapter(this, null);

        sectionAdapter.addAdapter(cursorAdapter);

        // hide the list and start the init process
        setListShown(false);

        // start loader
        restartLoader();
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
