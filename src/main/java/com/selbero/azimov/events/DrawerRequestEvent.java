package com.selbero.azimov.events;

/**
 * Asks the navigation drawer to open, close or toggle the panel on one side, and whether that
 * panel is then locked closed.
 */
public class DrawerRequestEvent {

    public enum Action {
        open, close, toggle
    }

    public final Action action;

    /**
     * The side, as a {@link android.view.Gravity} value.
     */
    public final int gravity;

    public final boolean locked;

    public DrawerRequestEvent(Action action, int gravity, boolean locked) {
        this.action = action;
        this.gravity = gravity;
        this.locked = locked;
    }
}
