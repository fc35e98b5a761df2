/*
 * Searches events as the user types and shows the matches in one list, opening the details screen
 * when a row is tapped. Text changes in the search box and QueryEvents from the bus both go to
 * handleQuery. updateLoaderArgs shows the progress view and restarts loader 0 with the new
 * arguments. createCursorLoader builds the PidTable search for the query. onLoadFinished hides the
 * progress view and swaps the result into the adapter.
 */
package com.selbero.azimov.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.PidDetailsActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.multievent.MultiEventAdapter;
import com.selbero.azimov.util.SqlCursorLoader;

public class SearchFragment extends SearchFragment2 {

    private MultiEventAdapter searchAdapter;
    /**
     * Set in onViewCreated; updateLoaderArgs and onLoadFinished use it without a null check.
     */
    private View loadingView;

    @com.squareup.otto.Subscribe
    public void onSearchTextAvailable(final QueryEvent queryEvent) {
        handleQuery(queryEvent);
    }

    @Override
    protected void configureAdapter(com.commonsware.cwac.merge.MergeAdapter adapter) {
        searchAdapter = new MultiEventAdapter(getActivity(), R.layout.row_2lines, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only Event tags open the details screen; any other tag does nothing.
                Object tag = view.getTag();

                // validate tag
                if (tag != null && tag instanceof Event) {
                    Event event = (Event) tag;

                    // pass the pid to the details screen
                    Bundle bundle = new Bundle();
                    // Passes the whole Event as a Serializable extra rather than just its id.
                    bundle.putSerializable("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", event);

                    // start the activity from the bundle
                    Intent intent = new Intent(getActivity(), PidDetailsActivity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            }
        });
        adapter.addAdapter(searchAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list shows txt_empty while it has no rows.
        getListView().setEmptyView(view.findViewById(R.id.txt_empty));

        // listen to text changes
        final EditText editText = (EditText) view.findViewById(R.id.txt_search);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

            }

            // Each change passes the full current text, so typing "abc" calls handleQuery with
            // "a", then "ab", then "abc".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // relay event
                handleQuery(new QueryEvent(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

        });

        // capture the loading view
        loadingView = view.findViewById(R.id.pb_loading);
    }

    @Override
    public void setEmptyText(CharSequence text) {
        // text can only be changed after layout is inflated
        if (getView() == null) return;

        ((TextView) getView().findViewById(R.id.txt_empty)).setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_search, container, false);
    }

    @Override
    protected void updateLoaderArgs(Bundle loaderArgs) {
        loadingView.setVisibility(View.VISIBLE);
        // restartLoader replaces any loader with id 0, so each new query takes the place of the
        // one before it.
        getLoaderManager().restartLoader(0, loaderArgs, this);
    }

    @Override
    protected SqlCursorLoader createCursorLoader(int id, String query) {
        // The query string goes to PidTable.searchPids as received.
        return PidTable.getInstance(getActivity())
                .searchPids(getActivity(), query);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        loadingView.setVisibility(View.GONE);
        searchAdapter.swapCursor(data);
    }

    /**
     * searchAdapter is still null if a reset happens before configureAdapter.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (searchAdapter != null) {
            searchAdapter.swapCursor(null);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the list's layout space while it is hidden.
     */
    @Override
    public void setListShown(boolean shown) {
        if (shown) {
            getListView().setVisibility(View.VISIBLE);
        } else {
            getListView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getMinQueryLength() {
        return 0;
    }
}
