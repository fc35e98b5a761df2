package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.selbero.azimov.interfaces.EllipseView;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FlowLayout} with at most a given number of lines. The children that do not fit are left
 * out, and the ellipse view, told how many were left out, closes the last line.
 */
public class EllipseFlowLayout extends FlowLayout {

    private int maxLines = Integer.MAX_VALUE;
    private EllipseView ellipseView;
    // the size last given to the ellipse view, so it is told only of changes
    private int ellipseSize = -1;

    public EllipseFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setEllipseView(EllipseView ellipseView) {
        this.ellipseView = ellipseView;
        this.ellipseSize = -1;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View ellipsis = ellipseView == null ? null : ellipseView.getView();
        // the ellipse view is a child of its own, added again after removeAllViews
        if (ellipsis != null && ellipsis.getParent() != this) {
            ViewParent parent = ellipsis.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(ellipsis);
            }
            addViewInLayout(ellipsis, -1, generateDefaultLayoutParams(), true);
        }

        int maxWidth = getLineWidth(widthMeasureSpec);
        int count = getChildCount();
        ensureCapacity(count);

        int x = 0;
        int y = 0;
        int line = 0;
        int lineHeight = 0;
        int width = 0;
        int hidden = 0;
        // the children placed on the current line, in order
        List<Integer> lastLine = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            childLeft[i] = -1;
            if (child == ellipsis || child.getVisibility() == GONE) {
                continue;
            }
            if (line >= maxLines) {
                hidden++;
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            if (x > 0 && x + childWidth > maxWidth) {
                if (line + 1 >= maxLines) {
                    line = maxLines;
                    hidden++;
                    continue;
                }
                line++;
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
                lastLine.clear();
            }
            childLeft[i] = x;
            childTop[i] = y;
            lastLine.add(i);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            width = Math.max(width, x - spacing);
        }

        if (ellipsis != null) {
            if (hidden > 0) {
                // children are taken off the end of the last line until the ellipsis fits there
                while (true) {
                    if (ellipseSize != hidden) {
                        ellipseSize = hidden;
                        ellipseView.setEllipseSize(hidden);
                    }
                    measureChild(ellipsis, widthMeasureSpec, heightMeasureSpec);
                    if (lastLine.isEmpty() || x + ellipsis.getMeasuredWidth() <= maxWidth) {
                        break;
                    }
                    int last = lastLine.remove(lastLine.size() - 1);
                    x = childLeft[last];
                    childLeft[last] = -1;
                    hidden++;
                }
                int index = indexOfChild(ellipsis);
                childLeft[index] = x;
                childTop[index] = y;
                lineHeight = Math.max(lineHeight, ellipsis.getMeasuredHeight());
                width = Math.max(width, x + ellipsis.getMeasuredWidth());
            } else {
                childLeft[indexOfChild(ellipsis)] = -1;
            }
        }

        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }
}
