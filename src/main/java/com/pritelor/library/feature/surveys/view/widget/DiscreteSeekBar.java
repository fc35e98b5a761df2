package com.pritelor.library.feature.surveys.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that moves in whole steps from its min to its max. Subclasses place marks along the
 * track from the thumb's width and the track's inset from the padding.
 */
public class DiscreteSeekBar extends AppCompatSeekBar {

    /** Width of the thumb, which the track's ends leave room for. */
    protected int thumbWidth;

    /** Space between the padding and the ends of the track. */
    protected int inset;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();
    }
}
