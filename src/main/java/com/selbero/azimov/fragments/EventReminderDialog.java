package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.detail.CalendarChangedEvent;
import com.selbero.azimov.detail.ReminderChangedEvent;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.util.DateUtil;

/**
 * Lets the user choose when to be reminded of an event (argument "event_serial"): no reminder, or
 * a number of minutes before it starts. The choice is stored and the alarm set at once. While the
 * event is not in the device's calendar, the dialog also offers to add it there.
 */
public class EventReminderDialog extends DialogFragment {

    // the choices, in minutes before the start; 0 for no reminder
    private static final int[] MINUTES = {0, 5, 10, 15, 30, 60};

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long serial = requireArguments().getLong("event_serial");
        final Event2 event = new Event2(serial);

        int current = EventFavoriteStore.getReminderMinutes(serial);
        int checked = 0;
        String[] labels = new String[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++) {
            if (MINUTES[i] == 0) {
                labels[i] = getString(R.string.reminder_none);
            } else {
                labels[i] = getResources().getQuantityString(R.plurals.minutes, MINUTES[i], MINUTES[i]);
            }
            if (MINUTES[i] == current) {
                checked = i;
            }
        }

        final Event2.ReminderOptions options = new Event2.ReminderOptions(event);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (!options.isInCalendar()) {
            builder.setNeutralButton(options.getAddThisMessage(), (dialog, which) -> addToCalendar(options));
        }
        return builder
                .setTitle(R.string.session_reminder)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MINUTES[which] == 0) {
                            EventFavoriteStore.clearReminder(event, true);
                        } else {
                            EventFavoriteStore.setReminder(event, MINUTES[which]);
                        }
                        Logger.post(new ReminderChangedEvent(event.getLinkedObject(), false));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Writes the event into the first calendar the user may write to (the section asked for the
     * calendar permission before it opened this dialog) and keeps the link with the favourite.
     */
    private void addToCalendar(Event2.ReminderOptions options) {
        ContentResolver resolver = requireContext().getContentResolver();
        try (Cursor calendars = resolver.query(Calendars.CONTENT_URI,
                new String[]{Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME}, Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR)}, null)) {
            if (calendars == null || !calendars.moveToFirst()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(Events.CALENDAR_ID, calendars.getLong(0));
            values.put(Events.TITLE, options.getEventName());
            values.put(Events.DESCRIPTION, options.getDescriptionShowMore());
            values.put(Events.EVENT_LOCATION, options.getVenueTitle());
            values.put(Events.DTSTART, options.getStartDate().getTime());
            values.put(Events.DTEND, options.getStopDate().getTime());
            values.put(Events.EVENT_TIMEZONE, DateUtil.currentZone().getID());
            long added = ContentUris.parseId(resolver.insert(Events.CONTENT_URI, values));
            options.onSelected();
            options.bindReminder(added, calendars.getString(1), calendars.getString(0), options.getEventSerial());
        }
        Logger.post(new CalendarChangedEvent(options, false));
    }
}
