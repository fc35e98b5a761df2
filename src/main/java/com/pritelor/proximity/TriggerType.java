package com.pritelor.proximity;

/**
 * How a proximity trigger fires: on entering a region, on leaving it, or on staying in it.
 */
public enum TriggerType {
    ENTER,
    EXIT,
    DWELL
}
