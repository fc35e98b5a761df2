package com.selbero.azimov.interfaces;

import android.view.View;

/**
 * Builds the row of one meeting in a list.
 */
public interface MeetingListItem {

    /**
     * @param convertView a row view to reuse, or null
     * @return the row view
     */
    View buildView(View convertView);
}
