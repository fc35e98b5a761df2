/*
 * Searches attendees. createAdapter builds an AttendeeAdapter, and a click on one of its rows
 * reloads the chosen attendee through ReplaceInfoUtil and passes it to onResultSelected for
 * analytics. Each query restarts loader 400, and createCursorLoader gets that loader's cursor from
 * Attendee2.search. The loader callbacks swap the finished cursor into the adapter or clear it on
 * reset, always matching on id 400.
 */
package com.pritelor.screen.search2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.Strings;
import com.selbero.azimov.adapters.AttendeeAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * Search for attendees
 */
public class SearchAttendeeFragment extends BaseSearchFragment {

    /**
     * Null until createAdapter runs from initLoader, hence the null check in onLoaderReset.
     */
    private AttendeeAdapter adapter;

    @Override
    protected RowAdapter createAdapter() {
        adapter = new AttendeeAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row tag must be a Long or null; a row without a tag is ignored.
                Long id = (Long) v.getTag();
                if (id != null) {
                    Attendee2 attendee = new Attendee2(id);
                    // The attendee's data is loaded first because the analytics label built in
                    // onResultSelected reads its name.
                    ReplaceInfoUtil.reloadData(attendee);
                    onResultSelected(attendee);
                }
            }
        });
        return adapter;
    }

    @Override
    public String getEmptyTitle() {
        return Strings.searchEmptyAttendeeTitle();
    }

    @Override
    public String getEmptyMessage() {
        return Strings.searchEmptyAttendeeSubtitle();
    }

    @Override
    public Drawable getEmptyImage() {
        return ThemeManager.resolveDrawable("search_empty_attendee_image", true);
    }

    @Override
    protected void updateLoaderArgs(Bundle args) {
        // Restarting under id 400 drops the previous query's loader, so older results cannot
        // replace newer ones.
        getLoaderManager().restartLoader(400, args, this);
    }

    @Override
    protected SqlCursorLoader createCursorLoader(int id, String query) {
        // An empty or null query gets an empty loader, so the list clears.
        if (TextUtils.isEmpty(query)) {
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        if (id == 400) {
            return Attendee2.search(getActivity(), query);
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null && loader.getId() == 400) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor, or results that arrive after the fragment is detached, are ignored.
        if (!isAdded() || data == null) {
            return;
        }

        if (loader.getId() == 400) {
            adapter.setShowMoreEnabled(false);
            adapter.swapCursor(data);
        }
    }
}
