package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A list fragment that searches and displays the results with an injected adapter
 *
 */
public abstract class SearchFragment2 extends CursorListFragment2 {

    /**
     * An event carrying a search text
     */
    public static class QueryEvent {

        /**
         * Search text carried by the event. postEvent calls equals on it, so it must not be null.
         */
        public String text;

        public QueryEvent(String text) {
            this.text = text;
        }
    }

    /**
     * Delays the search analytics event
     */
    private Timer debounceTimer;

    /**
     * Cached version of the last search
     */
    private String lastQuery = null;

    /**
     * Searches the event's text unless it is the last search
     *
     * @param event the query event
     */
    protected void handleQuery(QueryEvent event) {
        String text = event.text;
        // A repeat of the last text is dropped, so an identical event does not restart the loader.
        if (!text.equals(lastQuery)) {
            lastQuery = text;
            search(text);
        }
    }

    @Override
    protected void initLoader() {
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();
        configureAdapter(adapter);
        getListView().setAdapter(adapter);
        getListView().setFastScrollEnabled(false);
        setEmptyText(getString(R.string.no_result_found));
        setListShown(true);
    }

    /**
     * Perform the search based on a simple string
     *
     * @param pText the text to search
     */
    public void search(String pText) {
        // set up the query
        String text = pText;
        // Text shorter than the minimum, after trimming, becomes null. The loader still restarts
        // with null text, and no analytics event is scheduled.
        if (text.trim().length() < getMinQueryLength()) {
            text = null;
        }

        if (text != null) {
            // Only the last query typed within 2000 ms reaches analytics. Each new query cancels
            // the pending timer before scheduling its own.
            if (debounceTimer != null) {
                debounceTimer.cancel();
                debounceTimer.purge();
            }

            // add a delayed task
            debounceTimer = new Timer();
            final String searchText = text;
            debounceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the main thread.
                    postEvent(new AnalyticsEvent2("Search", "Search", searchText));
                }
            }, 2000);
        }

        Bundle initialArgs = new Bundle();
        // onCreateLoader reads the text back under this same key.
        initialArgs.putString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT", text);
        updateLoaderArgs(initialArgs);
    }

    /**
     * Builds the title of the search results
     *
     * @param size  the number of results
     * @param query the query
     * @return the string title
     */
    protected String buildResultsTitle(int size, String query) {
        StringBuilder title = new StringBuilder();
        title.append(getResources().getQuantityString(
                R.plurals.x_results, size, size));
        title.append(getString(R.string.search_in)).append(query);

        return title.toString().toUpperCase();
    }

    /**
     * Update the loader args
     *
     * @param initialArgs the argument to update
     */
    protected abstract void updateLoaderArgs(Bundle initialArgs);

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // May be null when the query was below the minimum length.
        String text = args.getString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT");
        return createCursorLoader(id, text);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending analytics event so it does not fire after the view is gone.
        if (debounceTimer != null) {
            debounceTimer.cancel();
            debounceTimer.purge();
        }

        super.onDestroyView();
    }

    /**
     * Creates the cursor loader for the search fragment
     *
     * @param id     the loader's id
     * @param search the search query
     * @return the loader
     */
    protected abstract SqlCursorLoader createCursorLoader(int id, String search);

    protected abstract void configureAdapter(com.commonsware.cwac.merge.MergeAdapter adapter);

    protected abstract int getMinQueryLength();
}
