package com.selbero.azimov.schedule2;

import com.selbero.azimov.schedule.DialogHelper.AlertType;

/**
 * Posted when a button of an AlertDialogFragment is clicked: which button, and the alert's action.
 */
public class ActionEvent {

    public enum ButtonType {
        POSITIVE,
        NEGATIVE
    }

    public final ButtonType button;
    public final AlertType type;

    public ActionEvent(ButtonType button, AlertType type) {
        this.button = button;
        this.type = type;
    }
}
