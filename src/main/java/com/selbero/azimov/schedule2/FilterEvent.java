package com.selbero.azimov.schedule2;

import com.selbero.azimov.events.DrawerRequestEvent;

/**
 * Asks the host to open or toggle the filter drawer on the given side (a {@link android.view.Gravity}).
 */
public class FilterEvent extends DrawerRequestEvent {

    public FilterEvent(int gravity, Action action) {
        super(action, gravity, false);
    }
}
