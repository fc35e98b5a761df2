package com.selbero.azimov.util;

import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Utility for handling visibility
 *
 */
public class VisibilityUtil {

    /**
     * Returns true if the visibility of the item is VISIBLE or HIDDEN
     *
     * @param item The item to check
     * @return Boolean True if the item is shown
     */
    public static boolean isShown(FormItem item) {
        // HIDDEN counts as shown here. Every other visibility value returns false.
        switch (item.getAttachState()) {
            case VISIBLE:
            case HIDDEN:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns true if the data object references the current attendee
     *
     * @param item The item to check
     * @return Returns true if the current attendee
     */
    public static boolean isCurrentAttendee(DataObject item) {
        // The cast relies on every "attendee" typed object being an Attendee2. The object is the
        // current attendee when its serial equals the logged-in attendee id.
        if (item.isType("attendee")) {
            Attendee2 attendee = (Attendee2) item;
            long current = AttendeeApi.getInstance().getAttendeeId();
            return (attendee.getSerial() == current);
        }
        return false;
    }

}
