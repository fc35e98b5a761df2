package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;

/**
 * Lists the participants of an event (its speakers, exhibitors and other index items), grouped
 * by their role. Tapping a row opens its details.
 */
public class ParticipantsSection extends AdapterSection {

    public ParticipantsSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only events have participants.
        if (item instanceof Event2) {
            return ((Event2) item).buildChildrenLoader(getActivity(), true);
        }
        return null;
    }

    @Override
    protected RowAdapter createAdapter() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        EventTypeAdapter adapter = new EventTypeAdapter(activity, true, "");
        // the role (entity) of each participant heads its group
        adapter.addGroupColumn("entity_name");
        adapter.enableDetailsStyle();
        return adapter;
    }
}
