package com.selbero.azimov.events;

import androidx.fragment.app.DialogFragment;

/**
 * Asks the current screen (DialogHelper) to show a dialog under a fragment tag.
 */
public class DialogAttachEvent {

    public final DialogFragment dialog;

    public final String tag;

    public DialogAttachEvent(DialogFragment dialog, String tag) {
        this.dialog = dialog;
        this.tag = tag;
    }
}
