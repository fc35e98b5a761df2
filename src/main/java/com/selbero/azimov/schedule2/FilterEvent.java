package com.selbero.azimov.schedule2;

/**
 * Asks the host to open or toggle the filter drawer on the given side (a {@link android.view.Gravity}).
 */
public class FilterEvent {

    public enum Action {
        open,
        toggle
    }

    public final int gravity;
    public final Action action;

    public FilterEvent(int gravity, Action action) {
        this.gravity = gravity;
        this.action = action;
    }
}
