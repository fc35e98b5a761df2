/*
 * EditText whose two constructors, for code and for layout inflation, hand the view to the shared
 * FontManager right after the superclass has set it up, so the custom font comes after any
 * typeface from the attributes.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.selbero.azimov.util.FontManager;

/**
 * An EditText that shows its text in the app's custom font.
 */
public class AzimovEditText extends AppCompatEditText {

    public AzimovEditText(Context context) {
        super(context);
        FontManager.getInstance(context).applyCustomFont(this);
    }

    public AzimovEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontManager.getInstance(context).applyCustomFont(this);
    }
}
