package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.model2.TopFilter;

/**
 * A row of tabs, one per top filter of the event (the first one for all items), with a line under
 * the selected tab. Choosing a tab tells the listener the filter's serial.
 */
public class FilterTabStrip extends TabStripBase {

    public interface OnFilterChangeListener {
        /**
         * @param serial   the chosen top filter's serial, -1 for all
         * @param position the chosen tab
         */
        void onFilterChanged(long serial, int position);
    }

    private long[] serials;
    private int currentItem = -1;
    private OnFilterChangeListener onFilterChangeListener;

    public FilterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.onFilterChangeListener = listener;
    }

    /**
     * Selects the tab at the given position; a change of tab is told to the listener.
     */
    public void setCurrentItem(int position) {
        ensureTabs();
        if (position < 0 || position >= serials.length || position == currentItem) {
            return;
        }
        currentItem = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - getWidth() / 3), 0);
        }
        invalidate();
        if (onFilterChangeListener != null) {
            onFilterChangeListener.onFilterChanged(serials[position], position);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureTabs();
    }

    /**
     * Makes the tabs from the top filters once.
     */
    private void ensureTabs() {
        if (serials != null) {
            return;
        }
        long[] filterSerials = TopFilter.getSerials(true);
        String[] names = TopFilter.getNames(true);
        if (filterSerials == null || names == null) {
            serials = new long[0];
            return;
        }
        int count = Math.min(filterSerials.length, names.length);
        serials = new long[count];
        System.arraycopy(filterSerials, 0, serials, 0, count);
        for (int i = 0; i < count; i++) {
            tabsContainer.addView(createTab(names[i], i),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private View createTab(String name, final int position) {
        TextView tab = createTextTab(name);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        return tab;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = currentItem < 0 ? null : tabsContainer.getChildAt(currentItem);
        if (tab == null) {
            return;
        }
        int height = getHeight();
        canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, indicatorPaint);
    }
}
