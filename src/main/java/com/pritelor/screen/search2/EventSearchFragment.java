/*
 * Shows event search results in the list that BaseSearchFragment sets up. createAdapter builds an
 * EventAdapter2, and a click on one of its rows loads the chosen event and reports it through
 * onResultSelected for analytics. Each query restarts loader 100, and createCursorLoader builds
 * that loader's cursor from SearchQuery. The loader callbacks put the finished cursor into the
 * adapter or clear it on reset, and an Otto registration-state event redraws the rows. The id 100
 * must match across restartLoader, createCursorLoader, onLoaderReset and onLoadFinished.
 */
package com.pritelor.screen.search2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.config.Strings;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.SearchQuery;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.RegistrationStates;
import com.selbero.azimov.util.SqlCursorLoader;

public class EventSearchFragment extends BaseSearchFragment {

    /**
     * Set by createAdapter, which initLoader calls only once the view exists, so it stays null
     * until then; onLoaderReset and onRegistrationStateChanged check for that.
     */
    private EventAdapter2 adapter = null;

    @Override
    protected RowAdapter createAdapter() {
        adapter = EventAdapter2.createAdapter(getActivity(),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tag with no event id yields -1, and such a click is ignored rather
                        // than tracked.
                        long eventId = EventAdapter2.getIdFromTag(v);
                        if (eventId != -1) {
                            Event2 selectedEvent = new Event2(eventId);
                            // The event is loaded before it is passed on because onResultSelected
                            // reads its name for the label, e.g. "jazz --> " followed by that
                            // name.
                            selectedEvent.reload();
                            onResultSelected(selectedEvent);
                        }
                    }
                },
                null);
        adapter.setUseAltDateFormat(true);
        adapter.setSectionsEnabled(false);
        return adapter;
    }

    @Override
    public String getEmptyTitle() {
        return Strings.searchEmptyEventTitle();
    }

    @Override
    public String getEmptyMessage() {
        return Strings.searchEmptyEventSubtitle();
    }

    @Override
    public Drawable getEmptyImage() {
        return ThemeManager.resolveDrawable("search_empty_event_image", true);
    }

    @Override
    protected void updateLoaderArgs(Bundle args) {
        // restartLoader drops any loader already running under id 100 and starts a new one with
        // these arguments, so only the newest query's results reach onLoadFinished.
        getLoaderManager().restartLoader(100, args, this);
    }

    @Override
    protected SqlCursorLoader createCursorLoader(int id, String query) {
        // An empty or null query gets an empty loader, so the list clears instead of running a
        // search.
        if (TextUtils.isEmpty(query)) {
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        if (id == 100) {
            return SearchQuery.create(getContext(), query, -1, null);
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null && loader.getId() == 100) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive after the fragment is detached, or a null cursor, are dropped and
        // the adapter keeps its current rows.
        if (!isAdded() || data == null) {
            return;
        }

        if (loader.getId() == 100) {
            adapter.setShowMoreEnabled(false);
            adapter.swapCursor(data);
        }
    }

    /**
     * Once this object is registered on an Otto bus, posting a StatusHolder triggers a redraw so
     * the rows show the new registration state; the adapter may not exist yet if the event comes
     * before the view.
     */
    @Subscribe
    public void onRegistrationStateChanged(RegistrationStates.StatusHolder holder) {
        // refresh so that state is updated
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }
}
