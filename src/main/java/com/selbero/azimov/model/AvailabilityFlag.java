package com.selbero.azimov.model;

/**
 * Whether an item is available to the user, and the value of the Allowed table's allowed column
 * for it: enabled items are shown, disabled ones shown dimmed, invisible ones left out.
 */
public enum AvailabilityFlag {
    enabled(1),
    disabled(0),
    invisible(-1);

    public final int dbColumnValue;

    AvailabilityFlag(int dbColumnValue) {
        this.dbColumnValue = dbColumnValue;
    }

    public int getColumnValue() {
        return dbColumnValue;
    }
}
