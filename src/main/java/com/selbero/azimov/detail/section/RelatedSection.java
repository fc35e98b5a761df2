package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.core.product.Product;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.adapters.VenueAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.QuickPlay;

/**
 * Lists the events related to an event, or the venues related to a venue. Tapping a row opens its
 * details.
 */
public class RelatedSection extends AdapterSection {

    public RelatedSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    /**
     * Null when the item has nothing related; the section then stays hidden.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.buildRelatedQuery(getActivity());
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
        } else if (item.isType("venue")) {
            adapter = new VenueAdapter(activity);
        } else {
            adapter = createOtherAdapter(activity);
            if (adapter == null) {
                return null;
            }
        }
        adapter.enableDetailsStyle();
        return adapter;
    }

    /**
     * @return the adapter for an item that is neither an event nor a venue, or null for none
     */
    protected RowAdapter createOtherAdapter(FragmentActivity activity) {
        return null;
    }
}
