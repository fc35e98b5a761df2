/*
 * Turns a category id chosen in the catalogue into an EventListActivity launch. The id is parsed
 * as an integer and put in a Bundle together with the display names of the three sort orders, and
 * the activity then starts the screen.
 */
package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.EventListActivity;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Opens the event list of the category chosen in the catalogue, with its tabs sorted by date,
 * distance and name.
 */
public class MultiEventPickerController implements MultiEventClickListener {

    /**
     * Held weakly, so the controller does not keep a finished activity in memory; once the
     * activity has been collected, selections are ignored.
     */
    private final WeakReference<Activity> activityRef;

    public MultiEventPickerController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onCategorySelected(String id) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        int category;
        try {
            // "12" opens category 12; a non-numeric id such as "abc" is logged and nothing opens.
            category = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            Logger.error("MultiEventPickerController", "Not a category id: " + id);
            return;
        }

        // The array order, date then distance then name, is the order passed under
        // KEY_ARRAY_NAMES.
        String[] names = new String[]{
                PidTable.SortOrder.DATE.getDisplayName(),
                PidTable.SortOrder.DISTANCE.getDisplayName(),
                PidTable.SortOrder.NAME.getDisplayName()
        };
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_CATEGORY", category);
        bundle.putStringArray("KEY_ARRAY_NAMES", names);

        Intent intent = new Intent(activity, EventListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
