package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selbero.azimov.adapters.RowAdapter;

/**
 * The list of one schedule day, with the day's banners.
 */
public class ScheduleListView extends AzimovAdListView<RowAdapter> {

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls the list so that the row at the given position is the first shown.
     */
    public void setStartPosition(int position) {
        getListView().setSelection(position);
    }
}
