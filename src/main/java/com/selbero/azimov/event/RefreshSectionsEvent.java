package com.selbero.azimov.event;

/**
 * Asks the open details screen to rebuild its sections.
 */
public class RefreshSectionsEvent {
}
