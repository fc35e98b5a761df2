package com.selbero.azimov.util;

import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

import java.util.List;

/**
 * Theme colours for the texts of a details section.
 */
public class StyleUtil {

    /**
     * Gives the title texts the details row title colour and the subtitle texts the details row
     * subtitle colour.
     */
    public static void applyTextColors(View view, List<TextView> titleViews, List<TextView> subtitleViews) {
        int titleColor = ThemeManager.getColor(view.getContext(), R.color.details_row_title_textColor);
        int subtitleColor = ThemeManager.getColor(view.getContext(), R.color.details_row_subtitle_textColor);
        for (TextView title : titleViews) {
            title.setTextColor(titleColor);
        }
        for (TextView subtitle : subtitleViews) {
            subtitle.setTextColor(subtitleColor);
        }
    }
}
