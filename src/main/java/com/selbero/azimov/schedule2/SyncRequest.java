package com.selbero.azimov.schedule2;

/**
 * Posted when local messages wait to be sent, asking for a sync.
 */
public class SyncRequest {
}
