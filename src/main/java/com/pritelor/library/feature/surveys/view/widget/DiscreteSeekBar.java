package com.pritelor.library.feature.surveys.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar that moves in whole steps from its min to its max: a track with a round thumb that
 * a touch moves to the nearest step. Subclasses place marks along the track from the thumb's
 * width and the track's inset from the padding.
 */
public class DiscreteSeekBar extends View {

    /** Width of the thumb, which the track's ends leave room for. */
    protected int thumbWidth;

    /** Space between the padding and the ends of the track. */
    protected int inset;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int min = 0;
    private int max = 100;
    private int progress = 0;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = Math.round(16 * getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(thumbWidth / 4f);
        setClickable(true);
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        progress = Math.max(min, Math.min(max, value));
        invalidate();
    }

    private float trackStart() {
        return getPaddingLeft() + thumbWidth / 2f + inset;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbWidth / 2f - inset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop();
        paint.setColor(0xFF9E9E9E);
        canvas.drawLine(trackStart(), y, trackEnd(), y, paint);
        float x = max == min ? trackStart()
                : trackStart() + (trackEnd() - trackStart()) * (progress - min) / (max - min);
        paint.setColor(isPressed() ? 0xFF1565C0 : 0xFF1E88E5);
        canvas.drawCircle(x, y, thumbWidth / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || trackEnd() <= trackStart()) {
            return false;
        }
        float fraction = (event.getX() - trackStart()) / (trackEnd() - trackStart());
        setProgress(min + Math.round(fraction * (max - min)));
        return super.onTouchEvent(event);
    }
}
