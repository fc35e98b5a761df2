package com.selbero.azimov.interfaces;

/**
 * A screen or part of one that can take the back press for itself.
 */
public interface BackPressHandler {

    /**
     * Called on a back press.
     *
     * @return true when the back press was handled here and goes no further
     */
    boolean handleBackPress();
}
