/*
 * Shows the map regions in a dialog list. initViews sets the dialog title, wraps a cursor adapter
 * in a merge adapter and starts loader 0, whose loader reads the main map regions. When loading
 * finishes, the cursor is swapped into the adapter and the content is shown. On reset, the cursor
 * is swapped out. The click listener given to the adapter dismisses the dialog.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.pritelor.config.Strings;
import com.selbero.azimov.adapters.ListCursorAdapter;
import com.selbero.azimov.model2.MapRegion;

public class DialogListFragment extends CheckableListFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    private ListCursorAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View.setPadding takes raw pixels, so this inset looks smaller on denser screens.
        getListView().setPadding(10,10,10,10);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The region adapter is the only adapter added to this merge adapter.
        com.commonsware.cwac.merge.MergeAdapter concatAdapter = new com.commonsware.cwac.merge.MergeAdapter();
        getDialog().setTitle(Strings.mapsFloorplansList());

        adapter = new ListCursorAdapter(getActivity(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss the dialog
                getDialog().dismiss();
            }
        });
        concatAdapter.addAdapter(adapter);
        setListAdapter(concatAdapter);

        // Loader id 0 must match the only case handled in onCreateLoader(int, Bundle); any other id yields a
        // null loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch(id) {
            case 0:
                return MapRegion.createMainMapsAdapter(getActivity());
        }
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // The adapter exists here because initViews creates it before the loader starts.
        adapter.swapCursor(data);
        setContentShown(true);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // The adapter is only created in initViews(), so this callback can arrive while it is still null.
        if(adapter!=null) {
            adapter.swapCursor(null);
        }
    }

}
