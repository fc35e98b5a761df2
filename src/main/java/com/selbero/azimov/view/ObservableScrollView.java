/*
 * A ScrollView that hands each scroll change, after its own handling, to one optional listener,
 * and tells whether it is scrolled to the top.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to a listener.
 */
public class ObservableScrollView extends ScrollView implements ScrollableView {

    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean isAtTop() {
        // A vertical scroll offset of 0 means the content's top edge is showing.
        return getScrollY() == 0;
    }
}
