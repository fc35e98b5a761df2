package com.selbero.azimov.util;

import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.ImageButton;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.interfaces.DatabaseProvider;
import com.selbero.azimov.model2.Event2;

/**
 * Ties reminders and device calendar entries to events, and shows their state on reminder buttons.
 */
public class ReminderBinder {

    private static final String TAG = "ReminderBinder";

    /**
     * Shows the reminder button selected while the item has a reminder or a calendar entry.
     */
    public static void bind(DatabaseProvider options, ImageButton button) {
        if (options == null || button == null) {
            return;
        }
        button.setSelected(options.hasReminders() || options.isInCalendar());
    }

    /**
     * Records that the event has the calendar entry calendarEventId in the calendar calendarId
     * (named calendarName).
     */
    public static void bind(long calendarEventId, String calendarName, String calendarId, long eventSerial) {
        EventFavoriteStore.setCalendarLink(new Event2(eventSerial), Hashing.parseInt(calendarId, 0), calendarEventId);
    }

    /**
     * True while the device calendar still holds the entry.
     */
    public static boolean isBound(long calendarEventId) {
        Cursor cursor = null;
        try {
            cursor = Controller.getAppContext().getContentResolver().query(
                    CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events._ID + " = ? AND " + CalendarContract.Events.DELETED + " = 0",
                    new String[]{String.valueOf(calendarEventId)}, null);
            return cursor != null && cursor.moveToFirst();
        } catch (RuntimeException e) {
            // no calendar permission or provider
            Logger.warn(TAG, "isBound " + calendarEventId, e);
            return false;
        } finally {
            CursorUtils.close(cursor);
        }
    }
}
