/*
 * Shows attendees for the active favorite serials and reloads whenever a favorite-change event is
 * posted. createLoader builds the query, narrowed by the "type" string array when the fragment has
 * arguments. initLoader attaches an adapter whose row clicks open that attendee, but only when the
 * attendee database is present; otherwise the list is hidden and no query runs.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.pritelor.config.Strings;
import com.selbero.azimov.adapters.AttendeeAdapter;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.data.favorites.AttendeeFavoriteStore;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

public class AttendeeListFragment extends LoaderListFragment {


    /**
     * Reacts to every FavoriteChangeEvent without checking which type it affects.
     */
    @com.squareup.otto.Subscribe
    public void onStatusChange(FavoriteChangeEvent event) {
        onDataChanged();
    }

    @Override
    protected SqlCursorLoader createLoader() {
        // The active serials are read each time a loader is built, so a restarted loader sees
        // favorites changed since the last one.
        String schema = AttendeeFavoriteStore.getActiveSerials();
        Bundle args = getArguments();
        if (args != null) {
            // A bundle without "type" yields a null array, which is passed on as is.
            String[] type = args.getStringArray("type");
            return Attendee2.createLoaderForTypes(getActivity(), schema, type);
        }

        return Attendee2.createLoader(getActivity(), schema);
    }

    @Override
    public void initLoader() {
        super.initLoader();
        onPrepareLoader();
        AttendeeApi services = AttendeeApi.getInstance();
        if (services.isDbPresent()) {
            cursorAdapter = new AttendeeAdapter(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row tag must hold the attendee id as a Long; ids of zero or below are
                    // ignored.
                    long userId = (long) view.getTag();
                    if (userId > 0) {
                        selectedPosition = getListView().getPositionForView(view);
                        // The list position includes header rows, so they are subtracted: a row at
                        // list position 3 under one header becomes adapter position 2.
                        selectedPosition -= getListView().getHeaderViewsCount();
                        ReplaceInfoUtil.reloadData(new Attendee2(userId));
                    }
                }
            });
            sectionAdapter.addAdapter(cursorAdapter);
            setListShown(true);
            restartLoader();
        } else {
            setListShown(false);
            hideContent();
        }
    }
    @Override
    public CharSequence getTitle() {
        return Strings.titleListFavoritesAttendee();
    }

}
