package com.selbero.azimov.navigation.events;

/**
 * Posted when a LinkedIn login has finished.
 */
public class LinkedInLoginEvent {

    public final boolean success;

    public LinkedInLoginEvent(boolean success) {
        this.success = success;
    }
}
