package com.selbero.azimov.model;

/**
 * State a queued item starts in.
 */
public enum ItemState {
    NONE
}
