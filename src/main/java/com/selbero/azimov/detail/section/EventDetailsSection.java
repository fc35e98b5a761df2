/*
 * Lists the tickets of an event item through the AdapterSection base class. onCreateLoader
 * supplies the event's tickets loader, and createAdapter supplies a TicketCursorAdapter that
 * renders the rows.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.adapters.TicketCursorAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model.ResultType;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;

/**
 * Event details section, listing tickets
 */
public class EventDetailsSection extends AdapterSection {

    public EventDetailsSection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only event sections get a loader; for any other section type this returns null.
        if (isSectionType(ResultType.EVENT)) {
            return ((Event2) item).getTicketsLoader(getContext());

        } else {

            return null;

        }
    }

    @Override
    protected RowAdapter createAdapter() {
        // The adapter receives the item as well as the activity.
        return new TicketCursorAdapter(getActivity(), item);
    }

}
