package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.AppResources;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.TopFilter;

/**
 * A row of tabs, one per top filter of the event (the first one for all items), with a line under
 * the selected tab. Choosing a tab tells the listener the filter's serial.
 */
public class FilterTabStrip extends HorizontalScrollView {

    public interface OnFilterChangeListener {
        /**
         * @param serial   the chosen top filter's serial, -1 for all
         * @param position the chosen tab
         */
        void onFilterChanged(long serial, int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    private long[] serials;
    private int currentItem = -1;
    private OnFilterChangeListener onFilterChangeListener;

    public FilterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = Math.round(3 * density);
        tabPadding = Math.round(16 * density);
        setMinimumHeight(Math.round(48 * density));

        setBackgroundColor(ThemeManager.getColor(context, AppResources.ColorRes.sliding_tab_bg));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(ThemeManager.getColor(context, AppResources.ColorRes.sliding_tab_item_underlineColor));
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
        TextView tab = new AzimovTextView(getContext(), Typeface.BOLD);
        tab.setText(name);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{
                        ThemeManager.getColor(getContext(), AppResources.ColorRes.sliding_tab_group_font_color_checked),
                        ThemeManager.getColor(getContext(), AppResources.ColorRes.sliding_tab_group_font_color_normal)}));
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
