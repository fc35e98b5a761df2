/*
 * Searches event types in the shared search list. createAdapter builds an EventTypeAdapter, and a
 * click on one of its rows loads the chosen type and reports it through onResultSelected. Each
 * query restarts loader 200. createCursorLoader limits which types SearchQuery may return, first
 * by login state and then by the search filter. onLoadFinished shows the cursor ungrouped with
 * show-more turned off, and the id 200 ties all four steps together.
 */
package com.pritelor.screen.search2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.filter.SearchFilter;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.SearchQuery;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;

public class EventTypeSearchFragment extends BaseSearchFragment {
    /**
     * Null until createAdapter runs from initLoader.
     */
    private EventTypeAdapter adapter = null;

    @Override
    protected RowAdapter createAdapter() {
        adapter = new EventTypeAdapter(
                getActivity(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row tag must be a Long or null; a click on a row without a tag is
                        // ignored.
                        Long eventTypeId = (Long) v.getTag();
                        if (eventTypeId != null) {
                            EventType eventType = new EventType(eventTypeId);
                            eventType.reload();
                            onResultSelected(eventType);
                        }
                    }
                },
                null);

        adapter.setSectionsEnabled(false);
        return adapter;
    }

    @Override
    public String getEmptyTitle() {
        return Strings.searchEmptyEventTypeTitle();
    }

    @Override
    public String getEmptyMessage() {
        return Strings.searchEmptyEventTypeSubtitle();
    }

    @Override
    public Drawable getEmptyImage() {
        return ThemeManager.resolveDrawable("search_empty_event_type_image", true);
    }

    @Override
    protected void updateLoaderArgs(Bundle args) {
        // Replaces any running loader with id 200, so only the newest query's results reach
        // onLoadFinished.
        getLoaderManager().restartLoader(200, args, this);
    }

    @Override
    protected SqlCursorLoader createCursorLoader(int id, String query) {
        // An empty or null query gets an empty loader instead of a search.
        if (TextUtils.isEmpty(query)) {
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        if (id == 200) {
            String[] validTypes = null;

            // if not logged in, then only search for certain types
            if (!AttendeeApi.getInstance().isLoggedIn()) {
                // A user who is not logged in is limited to the configured default types.
                validTypes = AppSettings.getDefaultSearchTypes();
            }

            // now filter on what the filter has
            SearchFilter filter = new SearchFilter();
            // When the filter is enabled it overrides the login rule. A logged-out user with the
            // filter enabled gets only the filter's single value, not the defaults. A logged-in
            // user with the filter disabled keeps validTypes null.
            if (filter.isEnabled()) {
                validTypes = new String[] { filter.getValue() };
            }

            return SearchQuery.create(getContext(), query, -1, null, validTypes);
        }
        // Ids other than 200 get no loader.
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null && loader.getId() == 200) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor, or results that arrive after the fragment is detached, leave the adapter
        // unchanged.
        if (!isAdded() || data == null) {
            return;
        }

        if (loader.getId() == 200) {
            adapter.setGrouped(false);
            adapter.setShowMoreEnabled(false);
            adapter.swapCursor(data);
        }
    }
}
