package com.selbero.azimov.schedule;

import com.selbero.azimov.data.favorites.EventFavoriteStore;

/**
 * Brings the user's schedule in line with the event database once it has been opened or updated:
 * the reminder alarms of the favourite events are set anew from the current event times (an
 * update may have moved events, and a restart of the device drops the alarms).
 */
public class ScheduleSync {

    /**
     * @param updated true when the database has just been updated; the alarms are set anew either
     *                way
     */
    public void sync(boolean updated) {
        EventFavoriteStore.rescheduleAllReminders();
    }
}
