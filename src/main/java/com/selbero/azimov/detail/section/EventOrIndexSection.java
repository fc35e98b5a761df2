/*
 * Lists sponsor links for an event or an index item. onCreateLoader picks the sponsors query by
 * section type, and createAdapter supplies a LinkCursorAdapter in details style. Both depend on
 * the fragment's activity being available.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapters.LinkCursorAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model.ResultType;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.util.SqlCursorLoader;

public class EventOrIndexSection extends AdapterSection {

    public EventOrIndexSection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Starts from an empty loader so that every path returns a non-null loader, even with no
        // activity or an unmatched section type.
        SqlCursorLoader queryBuilder = SqlCursorLoader.createEmpty(getContext());

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return queryBuilder;
        }

        // EVENT sections read the event's sponsors, and INDEX sections read the event type's
        // sponsors query. The item is cast to match the section type.
        if (isSectionType(ResultType.EVENT)) {

            queryBuilder = ((Event2) item).getSponsorsLoader(activity);

        } else if (isSectionType(ResultType.INDEX)) {

            queryBuilder = ((EventType) item).getSponsorsQuery(activity);
        }

        return queryBuilder;
    }

    @Override
    protected RowAdapter createAdapter() {
        // Without an activity no adapter is made, and the base class receives null.
        if (getActivity() == null) {
            return null;
        } else {
            LinkCursorAdapter adapter = new LinkCursorAdapter(getActivity());
            adapter.enableDetailsStyle();
            return adapter;
        }
    }
}
