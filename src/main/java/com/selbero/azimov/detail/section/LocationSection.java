/*
 * Lists an event's child events as rows and opens a tapped row's detail. onCreateLoader supplies
 * the child events loader only for Event2 items. createAdapter gets an EventAdapter2 from Product,
 * whose click listener reads the event id from the row tag.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.core.product.Product;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.QuickPlay;

public class LocationSection extends AdapterSection {

    public LocationSection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Items other than Event2 get no loader.
        if (item instanceof Event2) {
            return ((Event2) item).getChildEventsLoader(getActivity());

        } else {
            return null;
        }
    }

    @Override
    protected RowAdapter createAdapter() {

        EventAdapter2 adapter = Product.getInstance().createEventAdapter(getActivity(), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // get the clicked id
                        long id = EventAdapter2.getIdFromTag(v);

                        // open the id
                        QuickPlay.openDetail(id);
                    }
                }, "");

        // Rows use the alternative date format.
        adapter.setUseAltDateFormat(true);
        return adapter;
    }
}
