/*
 * Sets up a horizontally scrolling strip whose only child is a row of tabs filling at least the
 * strip's width. The constructor turns dp sizes into pixels for the underline height, the tab
 * padding and a 48dp minimum height, and takes the background and underline colours from
 * ThemeManager. createTextTab builds a bold, centred, single-line tab whose text colour follows
 * its selected state, ready to be added to tabsContainer.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

/**
 * A scrolling row of tabs with a line under the selected tab: the row's container, the line's
 * paint and sizes, and the look of a text tab.
 */
abstract class TabStripBase extends HorizontalScrollView {

    protected final LinearLayout tabsContainer;
    protected final Paint indicatorPaint = new Paint();
    protected final int indicatorHeight;
    protected final int tabPadding;

    TabStripBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the row to the strip's full width when the tabs together are narrower than it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip draw itself, so a line in indicatorPaint can be painted under the
        // selected tab.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        // At density 2.0 this gives a 6px line, 32px tab padding and a 96px minimum height.
        indicatorHeight = Math.round(3 * density);
        tabPadding = Math.round(16 * density);
        setMinimumHeight(Math.round(48 * density));

        setBackgroundColor(ThemeManager.getColor(context, R.color.sliding_tab_bg));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(ThemeManager.getColor(context, R.color.sliding_tab_item_underlineColor));
    }

    /**
     * @return a tab showing the text, in the colour of its selected state
     */
    protected TextView createTextTab(CharSequence text) {
        TextView tab = new AzimovTextView(getContext(), Typeface.BOLD);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The first matching state set wins, so the selected colour comes first and the empty set,
        // which matches any state, must stay last.
        tab.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{
                        ThemeManager.getColor(getContext(), R.color.sliding_tab_group_font_color_checked),
                        ThemeManager.getColor(getContext(), R.color.sliding_tab_group_font_color_normal)}));
        return tab;
    }
}
