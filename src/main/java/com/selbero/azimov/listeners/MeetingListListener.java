package com.selbero.azimov.listeners;

/**
 * Told when a meeting list has been loaded again.
 */
public interface MeetingListListener {

    void onMeetingListUpdate();
}
