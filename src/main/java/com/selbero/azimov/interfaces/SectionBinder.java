package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.t.ScheduleItem;

/**
 * Shows a schedule item in a view.
 */
public interface SectionBinder {

    /**
     * Makes the view of the item inside the parent and binds it.
     */
    View createView(ScheduleItem scheduleItem, ViewGroup parent);

    /**
     * Fills an existing view with the item.
     */
    void bindView(ScheduleItem scheduleItem, View convertView);
}
