package com.selbero.azimov.services;

/**
 * The timed state of the background services: when the live session counts were last fetched,
 * and the counts themselves, which belong to the selected event.
 */
public class ServiceTimers {

    /**
     * Forgets the timed state, so that the next use starts afresh for the event now selected.
     */
    public static void reset() {
        SessionLiveApi.instance = null;
    }
}
