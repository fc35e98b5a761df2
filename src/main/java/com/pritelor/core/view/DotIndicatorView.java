/*
 * Draws one dot for each page of the attached pager's adapter. Only the dot at currentItem uses
 * the opaque paint. setViewPager copies the pager's page and asks for a new measure, because the
 * count sets the width. The highlighted dot changes only through setViewPager or setCurrentItem.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, with the dot of the current page filled.
 */
public class DotIndicatorView extends View {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager pager;
    private int currentItem;

    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp turned into pixels: at density 2 the radius is 8 px and the gap 16 px.
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
        selectedPaint.setColor(Color.WHITE);
        // Unselected dots are white at half opacity.
        dotPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        this.currentItem = pager.getCurrentItem();
        // The count may have changed, so the view is measured again as well as redrawn.
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int position) {
        this.currentItem = position;
        // the pager follows its indicator
        if (pager != null && pager.getCurrentItem() != position) {
            // The pager is moved only when it shows another page.
            pager.setCurrentItem(position);
        }
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter there are zero dots, which gives a padding-only width and
        // nothing drawn.
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // With 3 dots, radius 8 and gap 16, the width is 3·16 + 2·16 = 80 plus padding; max keeps
        // a zero count from giving a negative gap.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // the dots are centred in the view
        float total = count * 2 * radius + (count - 1) * gap;
        // x is the centre of the first dot. With width 100 and total 80, the run starts at 10, so
        // x is 18.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A currentItem outside 0..count-1 leaves every dot unfilled.
            canvas.drawCircle(x, y, radius, i == currentItem ? selectedPaint : dotPaint);
            x += 2 * radius + gap;
        }
    }
}
