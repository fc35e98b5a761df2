package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selbero.azimov.util.FontManager;

/**
 * A TextView that shows its text in the app's custom font.
 */
public class AzimovTextView extends AppCompatTextView {

    public AzimovTextView(Context context) {
        super(context);
        FontManager.getInstance(context).applyCustomFont(this);
    }

    /**
     * @param style {@link Typeface#NORMAL}, {@link Typeface#BOLD}, {@link Typeface#ITALIC} or
     *              {@link Typeface#BOLD_ITALIC}
     */
    public AzimovTextView(Context context, int style) {
        super(context);
        // The system face in the style stays when no custom face is loaded for it.
        setTypeface(getTypeface(), style);
        FontManager.getInstance(context).applyTypefaceStyle(this, style);
    }

    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager.getInstance(context).applyCustomFont(this);
    }

    public AzimovTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontManager.getInstance(context).applyCustomFont(this);
    }
}
