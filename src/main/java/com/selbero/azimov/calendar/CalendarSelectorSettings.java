package com.selbero.azimov.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;

/**
 * Theme styling of the day selector's items: the colours of the tab strip, selected and normal,
 * and themed text sizes.
 */
public class CalendarSelectorSettings {

    /**
     * Day and month names are shown in capitals, like the tab titles.
     */
    public boolean isUpperCase() {
        return true;
    }

    /**
     * Text gets the tab font colours (checked when selected); any other view the tab background
     * colours (pressed when selected or pressed).
     */
    public void applyStyle(View view) {
        Context context = view.getContext();
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                    new int[]{
                            ThemeManager.getColor(context, R.color.sliding_tab_group_font_color_checked),
                            ThemeManager.getColor(context, R.color.sliding_tab_group_font_color_normal)}));
        } else {
            StateListDrawable background = new StateListDrawable();
            ColorDrawable pressed = new ColorDrawable(ThemeManager.getColor(context, R.color.sliding_tab_group_bg_color_pressed));
            background.addState(new int[]{android.R.attr.state_selected}, pressed);
            background.addState(new int[]{android.R.attr.state_pressed}, pressed);
            background.addState(new int[]{}, new ColorDrawable(ThemeManager.getColor(context, R.color.sliding_tab_group_bg_color_normal)));
            view.setBackground(background);
        }
    }

    /**
     * Sets the text size of the (themed) dimension.
     */
    public void applyTextSize(int dimenRes, TextView textView) {
        Float size = ThemeManager.ThemeFloatBuilder.of(textView.getContext()).withResId(dimenRes).getFloat();
        if (size != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
