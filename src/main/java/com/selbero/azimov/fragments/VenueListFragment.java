/*
 * Adds a venue adapter to sectionAdapter after the base setup and starts a cursor loader for it;
 * each loaded cursor goes into that adapter before the section adapter is told to refresh and the
 * base handling runs.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapters.VenueAdapter;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.t.Nav;

/**
 * The venues of a category (the navigation's serial), or the top-level venues when no category is
 * given, under the screen's ad banners. Tapping a venue opens it.
 */
public class VenueListFragment extends AdBannerListFragment {

    private VenueAdapter venueAdapter;

    @Override
    protected void initLoader() {
        super.initLoader();
        venueAdapter = new VenueAdapter(getActivity());
        sectionAdapter.addAdapter(venueAdapter);
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long category = -1;
        Nav nav = getNavigation();
        if (nav != null && !TextUtils.isEmpty(nav.getSerial())) {
            // The serial must be a decimal number, else parseLong throws; with no serial, -1 is
            // passed.
            category = Long.parseLong(nav.getSerial());
        }
        return Venue.createVenueListLoader(getActivity(), category);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        venueAdapter.swapCursor(cursor);
        // The section adapter wraps the venue adapter, so it must be told that its rows changed.
        sectionAdapter.notifyDataSetChanged();
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // venueAdapter is null when initLoader has not run.
        if (venueAdapter != null) {
            venueAdapter.swapCursor(null);
        }
    }
}
