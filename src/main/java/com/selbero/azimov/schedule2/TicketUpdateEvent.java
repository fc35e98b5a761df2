package com.selbero.azimov.schedule2;

/**
 * Posted when the ticket statuses have been loaded anew.
 */
public class TicketUpdateEvent {
}
