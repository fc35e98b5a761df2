package com.selbero.azimov.schedule2;

/**
 * Posted when a detail page scrolls, with its vertical scroll position.
 */
public class ScrollPosition {

    public final int y;

    public ScrollPosition(int y) {
        this.y = y;
    }
}
