package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;

/**
 * Lists the parents of an item: the events an event belongs to, the index items an index item
 * belongs to, or the venue a venue lies in. Tapping a row opens its details.
 */
public class ParentObjectsSection extends RelatedSection {

    public ParentObjectsSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.buildParentsQuery(getActivity());
    }

    @Override
    protected RowAdapter createOtherAdapter(FragmentActivity activity) {
        if (item.isType("event_type")) {
            return new EventTypeAdapter(activity, "");
        }
        return null;
    }
}
