package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.AppResources;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.detail.ReminderChangedEvent;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.logging.Logger;

/**
 * Lets the user choose when to be reminded of an event (argument "event_serial"): no reminder, or
 * a number of minutes before it starts. The choice is stored and the alarm set at once.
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
                labels[i] = getString(AppResources.StringRes.reminder_none);
            } else {
                labels[i] = getResources().getQuantityString(AppResources.PluralsRes.minutes, MINUTES[i], MINUTES[i]);
            }
            if (MINUTES[i] == current) {
                checked = i;
            }
        }

        return new AlertDialog.Builder(requireActivity())
                .setTitle(AppResources.StringRes.session_reminder)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MINUTES[which] == 0) {
                            EventFavoriteStore.clearReminder(event, true);
                        } else {
                            EventFavoriteStore.setReminder(event, MINUTES[which]);
                        }
                        Logger.logWarning(new ReminderChangedEvent(event.getLinkedObject(), false));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(AppResources.StringRes.cancel, null)
                .create();
    }
}
