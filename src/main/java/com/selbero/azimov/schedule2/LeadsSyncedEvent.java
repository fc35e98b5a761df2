package com.selbero.azimov.schedule2;

/**
 * Posted when the leads have been synced with the server.
 */
public class LeadsSyncedEvent {
}
