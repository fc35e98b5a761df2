/*
 * Builds a centered selector cell with one single-line text: the "all" string when the given
 * Calendar holds exactly -1 millis, otherwise that date formatted with the app's configured
 * calendar pattern in the current zone. The text may be upper-cased, then gets a theme text style,
 * plus style and size from the CalendarSelectorSettings, which also styles the container itself.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.calendar.CalendarSelectorSettings;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A view that displays the selector item in the calendar version.
 */
public class CalendarFullDayView extends RelativeLayout {

    public CalendarFullDayView(Calendar day, CalendarSelectorSettings calendarSelectorSettings) {
        super(Controller.getAppContext());
        setGravity(Gravity.CENTER);

        final Context context = Controller.getAppContext();

        AzimovTextView allTxt = new AzimovTextView(context, ThemeManager.getIntForResource(R.integer.calendar_full_day_text_style));
        allTxt.setSingleLine();
        allTxt.setGravity(Gravity.CENTER);
        String allText;
        // A time of exactly -1 millis picks the "all" label instead of a date; every other
        // instant, including 0, is formatted.
        if(day.getTimeInMillis() == -1) {
            allText = context.getString(R.string.all);
        } else {
            SimpleDateFormat all = new SimpleDateFormat(AppSettings.getCalendarDateFormat(), Locale.getDefault());
            // Without this zone the formatter would use the device default zone, so a date near
            // midnight could show as the neighbouring day.
            all.setTimeZone(DateUtil.currentZone());
            allText = all.format(day.getTime());
        }
        // toUpperCase() without an argument uses the default locale's casing rules.
        allText = calendarSelectorSettings.isUpperCase() ? allText.toUpperCase() : allText;

        allTxt.setText(allText);
        calendarSelectorSettings.applyStyle(allTxt);
        calendarSelectorSettings.applyTextSize(R.dimen.sliding_tab_day_selector_day_textSize, allTxt);
        calendarSelectorSettings.applyStyle(this);

        // The text wraps its width and fills the cell's height, and the container's CENTER gravity
        // from the constructor's start centers it.
        addView(allTxt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
