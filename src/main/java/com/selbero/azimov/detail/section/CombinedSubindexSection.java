/*
 * Feeds an adapter section with the children of an EventType item. A single grouped flag, fixed at
 * construction, chooses between a plain and a category-sorted children query and a matching
 * grouped or ungrouped EventTypeAdapter.
 */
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

    /**
     * Drives both the query in onCreateLoader and the adapter's grouping, so the two always agree.
     */
    private final boolean grouped;

    public CombinedSubindexSection(Cursor cursor, ContentHost host, DataObject item) {
        this(cursor, host, item, false);
    }

    /**
     * @param grouped whether the children are sorted and shown under their categories
     */
    protected CombinedSubindexSection(Cursor cursor, ContentHost host, DataObject item, boolean grouped) {
        super(cursor, host, item);
        this.grouped = grouped;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any item that is not an EventType gets no loader.
        if (item instanceof EventType) {
            EventType type = (EventType) item;
            return grouped ? type.getSortedChildrenQuery(getActivity()) : type.getChildrenQuery(getActivity());
        }
        return null;
    }

    @Override
    protected RowAdapter createAdapter() {
        FragmentActivity activity = getActivity();
        // No adapter is made while the section has no activity.
        if (activity == null) {
            return null;
        }
        RowAdapter adapter = new EventTypeAdapter(activity, grouped, "");
        adapter.enableDetailsStyle();
        return adapter;
    }
}
