/*
 * Extends the discrete seek bar with an optional tick-mark drawable, drawn once per value across
 * the track after the bar itself. init reads the drawable, tint list and tint mode from layout
 * attributes. setTickMark wires the drawable to this view, and applyTint mutates and tints it.
 * drawableStateChanged keeps the drawable's state matched to the view. drawTicks uses the
 * inherited thumbWidth and inset so that the end ticks line up with the thumb's travel.
 */
package com.pritelor.library.feature.surveys.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.pritelor.library.feature.surveys.R;

/**
 * A {@link DiscreteSeekBar} with ticks!
 */
public class DiscreteSeekBarWithTicks extends DiscreteSeekBar {
    private Drawable tickMark = null;
    private boolean hasTint = false;
    private boolean hasTintMode = false;
    private ColorStateList tint = null;
    private PorterDuff.Mode tintMode = null;

    public DiscreteSeekBarWithTicks(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    @SuppressLint({"CustomViewStyleable", "PrivateResource"})
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray ta = context.obtainStyledAttributes(
            attrs, R.styleable.DiscreteSeekBarWithTicks, defStyleAttr, 0
        );

        // setTickMark calls applyTint here while both tint flags are still false, so the tint is
        // applied only by the applyTint call after the attributes are read.
        setTickMark(ta.getDrawable(R.styleable.DiscreteSeekBarWithTicks_dsbwt_tickMark));

        if (ta.hasValue(R.styleable.DiscreteSeekBarWithTicks_dsbwt_tickMarkTintMode)) {
            tintMode = parseTintMode(
                ta.getInt(R.styleable.DiscreteSeekBarWithTicks_dsbwt_tickMarkTintMode, -1),
                tintMode
            );
            hasTintMode = true;
        }

        if (ta.hasValue(R.styleable.DiscreteSeekBarWithTicks_dsbwt_tickMarkTint)) {
            tint = ta.getColorStateList(R.styleable.DiscreteSeekBarWithTicks_dsbwt_tickMarkTint);
            hasTint = true;
        }

        // The TypedArray must be recycled after its last read, so every attribute is read before
        // this line.
        ta.recycle();

        applyTint();
    }

    /**
     * Keep the tick mark's state in sync with this widget's drawable state
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = tickMark;
        // setState returns true only when the drawable's appearance changed, so a redraw is
        // requested only then.
        if (d != null && d.isStateful() && d.setState(getDrawableState())) {
            invalidateDrawable(d);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
    }

    /**
     * Function to actually draw the tick marks.
     */
    private void drawTicks(final Canvas canvas) {
        Drawable tickMarkDrawable = tickMark;
        if (tickMarkDrawable != null && !isInEditMode()) {
            // This is the number of steps between min and max. Ticks are drawn only for two or
            // more steps, max + 1 in all, one per value.
            int max = Math.abs(getMax() - getMin());
            if (max > 1) {
                int w = tickMarkDrawable.getIntrinsicWidth();
                int h = tickMarkDrawable.getIntrinsicHeight();
                // Bounds are centered on the origin at half the intrinsic size; a negative
                // intrinsic size gives a half-size of 1.
                w = w >= 0 ? w / 2 : 1;
                h = h >= 0 ? h / 2 : 1;

                tickMarkDrawable.setBounds(-w, -h, w, h);

                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();
                int paddingBottom = getPaddingBottom();
                int paddingTop = getPaddingTop();

                int halfThumb = thumbWidth / 2;
                int startX = paddingLeft + halfThumb + inset;
                // With a width of 300, both paddings 10, thumbWidth 20 and inset 0, startX is 20
                // and the last tick sits at 280; for max 4 the spacing is 65, putting ticks at 20,
                // 85, 150, 215 and 280.
                final float spacing = ((float) (getWidth() - (paddingRight + halfThumb + inset) - startX) / max);
                final int saveCount = canvas.save();

                // Moves the origin to the vertical center of the padded area; the saved count lets
                // the loop's translations be undone afterwards.
                canvas.translate(startX, (getHeight() - (paddingBottom + paddingTop)) / 2 + paddingTop);

                for (int i = 0; i <= max; i++) {
                    tickMarkDrawable.draw(canvas);
                    canvas.translate(spacing, 0);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Set the tick mark drawable. You can also specify a tintList and tintMode via attributes.
     * @param tickMark A tickMark {@link Drawable}
     */
    private void setTickMark(Drawable tickMark) {
        final Drawable oldTickMark = this.tickMark;
        if (oldTickMark != null) {
            // Clearing the old callback and setting this view as the new one routes the drawable's
            // invalidations to this view alone.
            oldTickMark.setCallback(null);
        }
        this.tickMark = tickMark;
        if (tickMark != null) {
            tickMark.setCallback(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tickMark.setLayoutDirection(getLayoutDirection());
            }
            if (tickMark.isStateful()) {
                tickMark.setState(getDrawableState());
            }
            applyTint();
        }
        invalidate();
    }

    private void applyTint() {
        if (this.tickMark != null && (hasTint || hasTintMode)) {
            // mutate keeps the tint from changing other drawables that share this resource's
            // state; below API 21 no tint is applied and only the state is refreshed.
            this.tickMark = this.tickMark.mutate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (hasTint) {
                    this.tickMark.setTintList(tint);
                }
                if (hasTintMode) {
                    this.tickMark.setTintMode(tintMode);
                }
            }
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(getDrawableState());
            }
        }
    }

    /**
     * Any value not listed, including the -1 default used when reading the attribute, returns def.
     */
    private static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode def) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return def;
        }
    }
}
