package com.selbero.azimov.badges;

/**
 * Posted on the bus when a badge count of the profile changed.
 */
public class BadgeUpdateEvent {
}
