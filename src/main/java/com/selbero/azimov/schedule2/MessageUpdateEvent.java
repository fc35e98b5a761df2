package com.selbero.azimov.schedule2;

/**
 * Posted when the social network messages have changed.
 */
public class MessageUpdateEvent {
}
