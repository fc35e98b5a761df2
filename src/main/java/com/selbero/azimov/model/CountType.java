package com.selbero.azimov.model;

/**
 * What a session live count counts.
 */
public enum CountType {
    users,
    polls,
    messages
}
