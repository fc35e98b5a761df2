package com.selbero.azimov.schedule2;

/**
 * Asks for the event database download to be tried again.
 */
public class DatabaseRetryEvent {
}
