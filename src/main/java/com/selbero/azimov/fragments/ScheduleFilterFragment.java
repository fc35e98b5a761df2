/*
 * Keeps the chosen category ids in its own ScheduleFilter and mirrors them in a multiple-choice
 * list fed by a cursor loader. A tap adds or removes the tapped row's id, the reset button empties
 * the filter and the checks, and after either a copy of the filter goes out through Logger.post.
 * When the cursor arrives the checks are set again from the filter, so the list and the filter
 * agree after each load.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.EventCategory;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.schedule2.ScheduleFilter;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovTextView;

/**
 * The filters of the schedule, shown beside it: the event categories to show (none chosen shows
 * all), and a button that resets every filter. Each change is stored and the new filters are
 * posted on the bus, so the schedule loads anew.
 */
public class ScheduleFilterFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds the selection for the life of this fragment instance; it starts empty, so a new
     * instance shows nothing checked.
     */
    private final ScheduleFilter filter = new ScheduleFilter();
    private ListView categoryList;
    private SimpleCursorAdapter categoryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtil.dimensToPx(8);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new AzimovTextView(context, android.graphics.Typeface.BOLD);
        title.setText(R.string.filters_categories);
        layout.addView(title);

        categoryList = new ListView(context);
        categoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The cursor is null until the loader delivers one; rows show its name column, and the row
        // id the adapter reports is the cursor's _id, which is used as the category id.
        categoryAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_multiple_choice,
                null, new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView has already toggled the row by the time the click arrives, so its
                // checked state is the new one.
                if (categoryList.isItemChecked(position)) {
                    filter.addCategoryId(id);
                } else {
                    filter.removeCategoryId(id);
                }
                postFilter();
            }
        });
        layout.addView(categoryList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button reset = new AzimovButton(context);
        reset.setText(R.string.filters_reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter.reset();
                // clearChoices does not redraw the rows by itself, so the adapter is notified to
                // refresh the check marks.
                categoryList.clearChoices();
                categoryAdapter.notifyDataSetChanged();
                postFilter();
            }
        });
        layout.addView(reset);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    private void postFilter() {
        // Called after every change, so each tap and each reset sends one event.
        Logger.post(filter.copy());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return EventCategory.queryTopCategories(requireContext(), filter.getTopFilterId(), -1);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        categoryAdapter.swapCursor(data);
        for (int i = 0; i < categoryAdapter.getCount(); i++) {
            // setItemChecked does not fire the click listener, so restoring the checks here posts
            // nothing.
            categoryList.setItemChecked(i, filter.getCategoryIds().contains(categoryAdapter.getItemId(i)));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter keeps no reference to one the loader is releasing.
        categoryAdapter.swapCursor(null);
    }
}
