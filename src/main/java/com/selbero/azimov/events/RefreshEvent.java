package com.selbero.azimov.events;

/**
 * Posted when the remotely synced meetings have changed, so lists showing them reload.
 */
public class RefreshEvent {
}
