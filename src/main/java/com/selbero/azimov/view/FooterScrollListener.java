package com.selbero.azimov.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Slides a header and/or footer out of the way while a list scrolls down, and back in when it
 * scrolls up or reaches its top.
 */
public class FooterScrollListener implements AbsListView.OnScrollListener {

    /**
     * Which of the two views slide.
     */
    public enum ScrollPosition {
        HEADER,
        FOOTER
    }

    private static final long DURATION = 200;

    private final ScrollPosition position;
    private final View header;
    private final int headerHeight;
    private final View footer;
    private final int footerHeight;

    private boolean shown = true;
    private int lastFirstVisible;
    private int lastTop;

    /**
     * @param headerHeight how far the header slides up, in pixels
     * @param footerHeight how far the footer slides down, in pixels
     */
    public FooterScrollListener(ScrollPosition position, View header, int headerHeight, View footer, int footerHeight) {
        this.position = position;
        this.header = header;
        this.headerHeight = headerHeight;
        this.footer = footer;
        this.footerHeight = footerHeight;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        int top = first.getTop();
        if (firstVisibleItem == 0 && top >= 0) {
            setShown(true);
        } else if (firstVisibleItem > lastFirstVisible || (firstVisibleItem == lastFirstVisible && top < lastTop)) {
            setShown(false);
        } else if (firstVisibleItem < lastFirstVisible || top > lastTop) {
            setShown(true);
        }
        lastFirstVisible = firstVisibleItem;
        lastTop = top;
    }

    private void setShown(boolean shown) {
        if (this.shown == shown) {
            return;
        }
        this.shown = shown;
        if (position == ScrollPosition.FOOTER && footer != null) {
            footer.animate().translationY(shown ? 0 : footerHeight).setDuration(DURATION).start();
        } else if (position == ScrollPosition.HEADER && header != null) {
            header.animate().translationY(shown ? 0 : -headerHeight).setDuration(DURATION).start();
        }
    }
}
