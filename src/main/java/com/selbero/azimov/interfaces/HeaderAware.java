package com.selbero.azimov.interfaces;

/**
 * An item that leaves room for a header above itself.
 */
public interface HeaderAware {

    /**
     * @param headerHeight the height of the header, in pixels
     */
    void setHeaderHeight(int headerHeight);
}
