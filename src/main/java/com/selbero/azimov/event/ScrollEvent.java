package com.selbero.azimov.event;

/**
 * The vertical scroll offset of a details page has changed.
 */
public class ScrollEvent {

    private final int offset;

    public ScrollEvent(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
