/*
 * Searches venues in the shared search list. createAdapter builds a VenueAdapter, and a click on
 * one of its rows loads the venue and reports it through onResultSelected. Each query restarts
 * loader 300, and createCursorLoader builds its cursor from SearchQuery. onLoadFinished swaps the
 * cursor in with show-more turned off, and onLoaderReset clears it. The id 300 has to match in all
 * four places.
 */
package com.pritelor.screen.search2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.Strings;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.adapters.VenueAdapter;
import com.selbero.azimov.model2.SearchQuery;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.util.SqlCursorLoader;

public class VenueSearchFragment extends BaseSearchFragment {

    /**
     * Null until createAdapter runs from initLoader.
     */
    private VenueAdapter adapter = null;

    @Override
    protected RowAdapter createAdapter() {
        // Unlike the other search adapters, this one is given the fragment itself rather than the
        // activity.
        adapter = new VenueAdapter(
                this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row tag must be a Long or null; a row without a tag is ignored.
                        Long venueId = (Long) v.getTag();
                        if (venueId != null) {
                            Venue venue = new Venue(venueId);
                            // The venue is loaded before tracking because onResultSelected reads
                            // its name for the analytics label.
                            venue.reload();
                            onResultSelected(venue);
                        }
                    }
                },
                null);

        adapter.setSectionsEnabled(false);
        return adapter;
    }

    @Override
    public String getEmptyTitle() {
        return Strings.searchEmptyVenueTitle();
    }

    @Override
    public String getEmptyMessage() {
        return Strings.searchEmptyVenueSubtitle();
    }

    @Override
    public Drawable getEmptyImage() {
        return ThemeManager.resolveDrawable("search_empty_venue_image", true);
    }

    @Override
    protected void updateLoaderArgs(Bundle args) {
        // Restarting under id 300 discards any loader for an older query.
        getLoaderManager().restartLoader(300, args, this);
    }

    @Override
    protected SqlCursorLoader createCursorLoader(int id, String query) {
        // An empty or null query gets an empty loader, so no search runs.
        if (TextUtils.isEmpty(query)) {
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        if (id == 300) {
            return SearchQuery.create(getContext(), "", "", query);
        }
        // Ids other than 300 get no loader.
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null && loader.getId() == 300) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor, or results that arrive after the fragment is detached, leave the adapter
        // as it is.
        if (!isAdded() || data == null) {
            return;
        }

        if (loader.getId() == 300) {
            adapter.setShowMoreEnabled(false);
            adapter.swapCursor(data);
        }
    }
}
