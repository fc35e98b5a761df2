/*
 * Shows a favourites-only check box and a multiple-choice list of venue categories loaded by a
 * cursor loader. The check box stores its state under a preference key, the list stores the ids of
 * its checked rows through VenueCategory, and each change then posts a FilterChangedEvent through
 * Logger.post. Stored state is read back into the widgets when they are built and when each cursor
 * arrives, so the filters outlive the fragment. The static methods let other screens check
 * availability and the favourites state without an instance.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.MapRegion;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.VenueCategory;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.util.AppUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * The filters of the venue map, shown beside it: only the favourite venues, and the venue
 * categories of the selected map. Each change is stored and posted on the bus, so the map shows
 * the venues anew.
 */
public class VenueFilterFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key of the favourites-only flag in Preferences; written by the check box and read by
     * isFavoritesFilterOn.
     */
    private static final String PREF_FAVORITES_ONLY = "com.selbero.azimov.fragments.VenueFilterFragment.FAVORITES_ONLY";

    /**
     * Implemented by the screens that show the filtered venues.
     */
    public interface FilterEvents {

        /**
         * Posted on the bus when a venue filter has changed.
         */
        class FilterChangedEvent {
        }

        /**
         * The event carries no data, so a receiver reads the current filters from the stored
         * state.
         */
        void onVenueFilterUpdated(FilterChangedEvent filterEvent);
    }

    private ListView categoryList;
    private SimpleCursorAdapter categoryAdapter;

    /**
     * @return true when there is something to filter by: favourite venues or venue categories
     */
    public static boolean isFilterAvailable(Context context) {
        // Either source is enough: favourites turned on for venues, or at least one venue category
        // counted.
        return AppSettings.isFavoritesEnabled("venue") || VenueCategory.countCategories(context) > 0;
    }

    /**
     * @return true when only the favourite venues are shown
     */
    public static boolean isFavoritesFilterOn() {
        // False until the check box has been ticked once.
        return Preferences.getInstance().getBooleanValue(PREF_FAVORITES_ONLY, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtil.dimensToPx(8);
        layout.setPadding(padding, padding, padding, padding);

        CheckBox favoritesOnly = new CheckBox(context);
        favoritesOnly.setText(R.string.venue_filter_favorites_only);
        // Set before the listener is attached, so showing the stored value does not store it again
        // or post an event.
        favoritesOnly.setChecked(isFavoritesFilterOn());
        // Hidden when venue favourites are off, but it still holds the stored value.
        favoritesOnly.setVisibility(AppSettings.isFavoritesEnabled("venue") ? View.VISIBLE : View.GONE);
        favoritesOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.getInstance().putBooleanValue(PREF_FAVORITES_ONLY, isChecked);
                Logger.post(new FilterEvents.FilterChangedEvent());
            }
        });
        layout.addView(favoritesOnly);

        categoryList = new ListView(context);
        categoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        categoryAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_multiple_choice,
                null, new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole selection is saved on each tap, not just the tapped row.
                saveSelection();
            }
        });
        layout.addView(categoryList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    private void saveSelection() {
        Set<Long> selected = new HashSet<>();
        SparseBooleanArray checked = categoryList.getCheckedItemPositions();
        // The array can keep entries with a false value for positions that were checked and then
        // unchecked, so only true entries count; for example keys 0 true and 3 false save just the
        // id of row 0.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                selected.add(categoryAdapter.getItemId(checked.keyAt(i)));
            }
        }
        // Saves the full set, which is empty when nothing is checked.
        VenueCategory.saveSelectedIds(getContext(), selected);
        Logger.post(new FilterEvents.FilterChangedEvent());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return VenueCategory.createLoader(requireContext(), -1, null, false, MapRegion.getSelectedSerial());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        categoryAdapter.swapCursor(data);
        Set<Long> selected = VenueCategory.getSelectedIds(getContext());
        for (int i = 0; i < categoryAdapter.getCount(); i++) {
            // Rows whose ids are stored come back checked; setItemChecked does not fire the click
            // listener, so no save or event follows.
            categoryList.setItemChecked(i, selected.contains(categoryAdapter.getItemId(i)));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        categoryAdapter.swapCursor(null);
    }
}
