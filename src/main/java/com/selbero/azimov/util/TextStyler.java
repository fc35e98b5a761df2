package com.selbero.azimov.util;

import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

/**
 * Gives a row's title text the theme's row title colour.
 */
public class TextStyler {

    public static void apply(TextView textView) {
        if (textView != null) {
            textView.setTextColor(ThemeManager.getColor(textView.getContext(), R.color.row_title_textColor));
        }
    }
}
