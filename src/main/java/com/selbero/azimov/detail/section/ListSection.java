package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.util.EntityUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull the list of sub venues from the local database
 */
public class ListSection extends BaseListSection {

    public ListSection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);
    }

    @Override
    protected void reload() {
        // re-start the loader so we can re-populate items
        startLoader();
    }

    /**
     * Make a query for locations
     *
     * @param id   Loader id
     * @param args Arguments
     * @return the sub venues loader, or null when the item has no venue
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // With no venue there is nothing to query, so a null loader is returned and the view is
        // hidden.
        Venue v = EntityUtil.toVenue(item);
        SqlCursorLoader query = null;

        if (v != null) {
            query = v.createSubVenuesLoader(getContext());

        } else {

            // no venues to show, hide the section
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        return query;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                                Cursor data) {

        // Rebuilt on every load. Rows with id -1 are dropped, so a result holding only -1 ids
        // hides the section just like an empty one.
        List<Venue> ids = new ArrayList<>();

        // pull the index for each parent
        if (data != null && data.getCount() > 0) {
            while (data.moveToNext()) {

                // Column 0 holds the sub venue id.
                long id = data.getLong(0);

                // skip invalid ids (-1)
                if (id != -1) {
                    ids.add(new Venue(id));
                }
            }
        }

        // show or hide views as necessary
        if (view != null) {

            if (ids.isEmpty()) {
                // The previous venues list is kept but not shown.
                view.setVisibility(View.GONE);

            } else {
                view.setVisibility(View.VISIBLE);

                // set the venues to show
                venues = ids;
                refresh();
            }
        }
    }
}
