package com.selbero.azimov.detail;

import com.selbero.azimov.interfaces.DatabaseProvider;

/**
 * Posted when the reminders of an item have changed; force refreshes every listener.
 */
public class ReminderChangedEvent {

    public final DatabaseProvider provider;
    public final boolean force;

    public ReminderChangedEvent(DatabaseProvider provider, boolean force) {
        this.provider = provider;
        this.force = force;
    }
}
