package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.core.product.Product;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.adapters.VenueAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.QuickPlay;

/**
 * Lists the parents of an item: the events an event belongs to, the index items an index item
 * belongs to, or the venue a venue lies in. Tapping a row opens its details.
 */
public class ParentObjectsSection extends AdapterSection {

    public ParentObjectsSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.buildParentsQuery(getActivity());
    }

    @Override
    protected RowAdapter createAdapter() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        RowAdapter adapter;
        if (item.isType("event")) {
            adapter = Product.getInstance().createEventAdapter(activity, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickPlay.openDetail(EventAdapter2.getIdFromTag(v));
                }
            }, "");
        } else if (item.isType("event_type")) {
            adapter = new EventTypeAdapter(activity, "");
        } else if (item.isType("venue")) {
            adapter = new VenueAdapter(activity);
        } else {
            return null;
        }
        adapter.enableDetailsStyle();
        return adapter;
    }
}
