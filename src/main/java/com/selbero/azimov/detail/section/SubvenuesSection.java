/*
 * Lists the venues inside the item's venue as detail-styled venue rows. onCreateLoader supplies
 * the cursor, and the adapter built by createAdapter displays it.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.adapters.VenueAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.util.EntityUtil;

/**
 * Lists the venues that lie within the item's venue. Tapping a row opens that venue.
 */
public class SubvenuesSection extends AdapterSection {

    public SubvenuesSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Venue venue = EntityUtil.toVenue(item);
        // When the item cannot be turned into a venue, no loader is returned.
        return venue == null ? null : venue.createSubVenuesLoader(getActivity());
    }

    @Override
    protected RowAdapter createAdapter() {
        FragmentActivity activity = getActivity();
        // Without an attached activity no adapter can be built, so null is returned.
        if (activity == null) {
            return null;
        }
        RowAdapter adapter = new VenueAdapter(activity);
        adapter.enableDetailsStyle();
        return adapter;
    }
}
