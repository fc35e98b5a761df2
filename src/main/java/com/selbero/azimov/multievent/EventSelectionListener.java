package com.selbero.azimov.multievent;

import com.selbero.azimov.model2.Event;

/**
 * Launches the event the user picked from the multi-event catalogue.
 */
public interface EventSelectionListener {

    void launch(Event event);
}
