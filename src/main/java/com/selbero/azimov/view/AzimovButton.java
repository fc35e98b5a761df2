package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.selbero.azimov.util.FontManager;

/**
 * A Button that shows its text in the app's custom font.
 */
public class AzimovButton extends AppCompatButton {

    public AzimovButton(Context context) {
        super(context);
        FontManager.getInstance(context).applyCustomFont(this);
    }

    /**
     * The custom face of the typeface's style is used; the typeface itself stays when there is none.
     */
    public AzimovButton(Context context, Typeface typeface) {
        super(context);
        setTypeface(typeface);
        FontManager.getInstance(context).applyTypefaceStyle(this, typeface.getStyle());
    }

    public AzimovButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager.getInstance(context).applyCustomFont(this);
    }

    public AzimovButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontManager.getInstance(context).applyCustomFont(this);
    }
}
