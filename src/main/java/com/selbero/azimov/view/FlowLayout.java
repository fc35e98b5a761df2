/*
 * Arranges child views in wrapped rows. onMeasure walks the children once, decides each one's row
 * and offset, and stores them in childLeft and childTop; onLayout only reads those arrays, so it
 * relies on a measure pass having run for the current children. Gone children get a left of -1 and
 * are laid out with zero size.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;


/**
 * Lays its children out left to right, starting a new line when the next child does not fit.
 */
public class FlowLayout extends ViewGroup {

    // gap between children, across and down
    protected final int spacing;

    // position of each child within the padding, set in onMeasure; a left of -1 means not shown
    protected int[] childLeft = new int[0];
    protected int[] childTop = new int[0];

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with a 100 px line, 4 px spacing and three 40 px children: the lefts are 0 and
        // 44, then the third starts a new line at 0 (88 + 40 > 100), one line height plus 4 below,
        // and the measured content width is 84.
        int maxWidth = getLineWidth(widthMeasureSpec);
        int count = getChildCount();
        ensureCapacity(count);

        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int width = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            childLeft[i] = -1;
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // The x > 0 test keeps a child that is wider than the whole line on the current line
            // when it comes first, so no empty line is made before it.
            if (x > 0 && x + childWidth > maxWidth) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            childLeft[i] = x;
            childTop[i] = y;
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // Subtracting spacing drops the gap counted after the line's last child.
            width = Math.max(width, x - spacing);
        }

        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * @return the width a line may take, inside the padding
     */
    protected int getLineWidth(int widthMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit every child fits on a single line.
            return Integer.MAX_VALUE;
        }
        return MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    }

    protected void ensureCapacity(int count) {
        // The arrays only grow, and their old values need not be kept because onMeasure rewrites
        // every entry up to the child count.
        if (childLeft.length < count) {
            childLeft = new int[count];
            childTop = new int[count];
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = Math.min(getChildCount(), childLeft.length);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (childLeft[i] < 0) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + childLeft[i];
            int top = getPaddingTop() + childTop[i];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
