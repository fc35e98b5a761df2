package com.selbero.azimov.view;

/**
 * A scrolling view whose position a screen reads and sets, e.g. to line its content up under a
 * collapsing header.
 */
public interface ScrollableView {

    /**
     * @return true when the content is scrolled to its very top
     */
    boolean isAtTop();

    int getScrollX();

    void scrollTo(int x, int y);
}
