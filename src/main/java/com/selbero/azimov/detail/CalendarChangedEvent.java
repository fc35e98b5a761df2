package com.selbero.azimov.detail;

import com.selbero.azimov.interfaces.DatabaseProvider;

/**
 * Posted when the calendar entry of an item has changed; force refreshes every listener.
 */
public class CalendarChangedEvent {

    public final DatabaseProvider provider;
    public final boolean force;

    public CalendarChangedEvent(DatabaseProvider provider, boolean force) {
        this.provider = provider;
        this.force = force;
    }
}
