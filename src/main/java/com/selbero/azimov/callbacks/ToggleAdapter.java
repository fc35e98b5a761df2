package com.selbero.azimov.callbacks;

/**
 * Puts a step, such as a confirmation, before a setting is switched.
 */
public interface ToggleAdapter {

    /**
     * @param checked the new state of the setting
     * @param action switches the setting; run it to go ahead
     */
    void confirmToggle(boolean checked, Runnable action);
}
