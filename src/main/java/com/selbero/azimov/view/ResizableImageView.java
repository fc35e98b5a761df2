package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that takes the full width it is given and a height that keeps the picture's aspect
 * ratio, or a fixed ratio when one is set (so the space is kept before the picture has loaded).
 */
public class ResizableImageView extends AppCompatImageView {

    // fixed width:height ratio; 0 when the picture's own ratio is used
    private float fixedRatio;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ratio "width:height", e.g. "16:9"; anything else leaves the ratio to the picture
     */
    public void setFixedRatioFromString(String ratio) {
        float parsed = 0;
        if (ratio != null) {
            String[] parts = ratio.trim().split(":");
            if (parts.length == 2) {
                try {
                    float width = Float.parseFloat(parts[0].trim());
                    float height = Float.parseFloat(parts[1].trim());
                    if (width > 0 && height > 0) {
                        parsed = width / height;
                    }
                } catch (NumberFormatException ignored) {
                    // not a ratio
                }
            }
        }
        if (parsed != fixedRatio) {
            fixedRatio = parsed;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = fixedRatio;
        if (ratio == 0) {
            Drawable drawable = getDrawable();
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            }
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio == 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = Math.round(width / ratio);
        height = Math.min(height, getMaxHeight());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }
}
