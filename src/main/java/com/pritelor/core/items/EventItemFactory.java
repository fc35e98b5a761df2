package com.pritelor.core.items;

import android.app.Activity;

import com.selbero.azimov.list.Item;
import com.selbero.azimov.model2.MeetingObject;
import com.selbero.azimov.t.MeetingListEvent;

/**
 * Makes the agenda's list items of meetings.
 */
public class EventItemFactory {

    private static final EventItemFactory INSTANCE = new EventItemFactory();

    public static EventItemFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return the list item showing the meeting
     */
    public Item createItem(MeetingObject meeting, Activity activity) {
        return new MeetingListEvent(meeting, activity);
    }
}
