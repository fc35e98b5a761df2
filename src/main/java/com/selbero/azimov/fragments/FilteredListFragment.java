package com.selbero.azimov.fragments;

import android.view.View;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.adapters.EventTypeAdapter;
import com.selbero.azimov.filter.SearchFilter;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.data.favorites.FavoritesIndex;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the event types of the types given in the arguments.
 *
 */
public class FilteredListFragment extends LoaderListFragment {

    @com.squareup.otto.Subscribe
    public void onStatusChange(final FavoriteChangeEvent statusChangedEvent) {
        // refresh the list of events
        onDataChanged();
    }

    @Override
    protected SqlCursorLoader createLoader() {

        //query for the categories / themes / tracks
        String[] type = getArguments().getStringArray("type");

        SearchFilter filter = new SearchFilter();
        // Only an active filter rewrites the array; for example {"a", "b"} with excluded type "b"
        // becomes {"a"}.
        if (filter.isEnabled()) {
            List<String> filtered = new ArrayList<>();
            // Iterating needs a non-null "type" array, and a null entry throws on equals.
            for (String value : type) {
                if (!value.equals(filter.getValue())) {
                    filtered.add(value);
                }
            }

            // override
            type = filtered.toArray(new String[filtered.size()]);
        }

        // maximum degree of the tiers to load
        int degree = getMaxDegree();

        return FavoritesIndex.queryTieredEventTypes(getActivity(), type, degree);
    }

    /**
     * Returns the maximum degree from the arguments
     *
     * @return The maximum degree
     */
    private int getMaxDegree() {
        // Bundle.getInt returns 0 when "max_degree" is absent.
        return getArguments().getInt("max_degree");
    }


    @Override
    public void initLoader() {
        super.initLoader();

        onPrepareLoader();

        // create the cursor adapter and pass the click listener
        cursorAdapter = new EventTypeAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row tag must be a Long; a null or other tag throws here.
                long id = (Long) view.getTag();
                if (id > 0L) {
                    selectedPosition = getListView().getPositionForView(view);
                    // Header rows are subtracted so selectedPosition counts adapter rows only.
                    selectedPosition -= getListView().getHeaderViewsCount();
                    EventType type = new EventType(id);

                    // open the filtered events list
                    ReplaceInfoUtil.reloadData(type);
                }
            }
        }, null);

        EventTypeAdapter adapter = ((EventTypeAdapter) cursorAdapter);
        adapter.setGrouped(AppSettings.isGroupedByDefault());
        // Section headers need a max degree above 2, so a missing "max_degree" (0) never shows
        // them.
        adapter.setShowHeaders(AppSettings.isShowHeadersByDefault() && getMaxDegree() > 2);
        adapter.setUseNameIndex(AppSettings.isUseNameIndex());

        // add to the adapter
        sectionAdapter.addAdapter(cursorAdapter);

        // hide the list and start the init process
        setListShown(false);

        // Start out with a progress indicator.
        restartLoader();
    }

    /**
     * Override this to set the title and get it
     *
     * @return The title of the fragment
     */
    @Override
    public CharSequence getTitle() {
        return "";
    }
}
