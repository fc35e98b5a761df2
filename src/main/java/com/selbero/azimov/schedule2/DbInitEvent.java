package com.selbero.azimov.schedule2;

/**
 * Posted on the bus once the event database is open and its start-up tasks have run; the Loader
 * continues to DATABASE_OPEN on it.
 */
public class DbInitEvent {
}
