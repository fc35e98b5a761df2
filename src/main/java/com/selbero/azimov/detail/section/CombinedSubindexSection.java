package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.EventType;

/**
 * Lists the child index items of an index item in one list. Tapping a row opens its details.
 */
public class CombinedSubindexSection extends AdapterSection {

    public CombinedSubindexSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (item instanceof EventType) {
            return ((EventType) item).getChildrenQuery(getActivity());
        }
        return null;
    }

    @Override
    protected RowAdapter createAdapter() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        RowAdapter adapter = new EventTypeAdapter(activity, "");
        adapter.enableDetailsStyle();
        return adapter;
    }
}
