/*
 * Inflates a horizontal cell with three text views (short weekday, day-of-month number, short
 * month name) and fills them from the given Calendar using the default locale's DateFormatSymbols.
 * Each text first gets a forced font style read from a theme integer, then style and text size
 * from the CalendarSelectorSettings. The weekday and month names follow the settings' upper-case
 * flag, while the number is shown as is. The cell fills its parent both ways and gets the settings
 * style last.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.calendar.CalendarSelectorSettings;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.FontManager;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A view that displays the selector item in the calendar version.
 */
public class CalendarMiddleView extends LinearLayout {

    public CalendarMiddleView(Calendar day, CalendarSelectorSettings calendarSelectorSettings) {
        super(Controller.getAppContext());

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        final Context context = Controller.getAppContext();
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below search this cell.
        LayoutInflater.from(context).inflate(R.layout.selector_middle_view, this,true);

        // Filling the parent in both directions lets the cell take whatever size its container
        // slot gives it.
        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView dayOfWeek = (TextView) findViewById(R.id.txt_day_of_week);
        TextView dayOfMonth = (TextView) findViewById(R.id.txt_day_of_month);

        TextView month = (TextView) findViewById(R.id.txt_month);

        // Each of the three text views has its own theme integer, so the weekday, number and month
        // can use different font styles.
        int displayStyle = ThemeManager.getIntForResource(R.integer.calendar_middle_day_week_text_style);
        FontManager.getInstance(context).applyFontStyleForced(dayOfWeek, displayStyle, true);

        displayStyle = ThemeManager.getIntForResource(R.integer.calendar_middle_day_month_text_style);
        FontManager.getInstance(context).applyFontStyleForced(dayOfMonth, displayStyle, true);

        displayStyle = ThemeManager.getIntForResource(R.integer.calendar_middle_month_text_style);
        FontManager.getInstance(context).applyFontStyleForced(month, displayStyle, true);

        // DAY_OF_MONTH runs 1 to 31, DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), and MONTH is
        // zero-based, 0 for January to 11 for December.
        int dayOfMonthInt = day.get(Calendar.DAY_OF_MONTH);
        int dayOfWeekInt = day.get(Calendar.DAY_OF_WEEK);
        int monthInt = day.get(Calendar.MONTH);

        // the first entry in the weekdays array is empty, so the 1-based
        // dayOfWeek value is used without subtracting 1
        String dayOfWeekString = new DateFormatSymbols().getShortWeekdays()[dayOfWeekInt];
        if(calendarSelectorSettings.isUpperCase()) {
            dayOfWeekString = dayOfWeekString.toUpperCase();
        }

        dayOfWeek.setText(dayOfWeekString);
        calendarSelectorSettings.applyTextSize(R.dimen.sliding_tab_day_selector_day_middle_textSize, dayOfWeek);
        calendarSelectorSettings.applyStyle(dayOfWeek);

        // The number is not padded, so the 5th shows as "5", not "05".
        dayOfMonth.setText(String.valueOf(dayOfMonthInt));
        calendarSelectorSettings.applyTextSize(R.dimen.sliding_tab_day_selector_num_middle_textSize, dayOfMonth);
        calendarSelectorSettings.applyStyle(dayOfMonth);

        // The zero-based MONTH indexes the short month names directly; in an English locale March
        // gives MONTH 2 and so "Mar".
        String monthName = new DateFormatSymbols().getShortMonths()[monthInt];
        monthName = calendarSelectorSettings.isUpperCase() ? monthName.toUpperCase() : monthName;

        calendarSelectorSettings.applyStyle(month);
        calendarSelectorSettings.applyTextSize(R.dimen.sliding_tab_day_selector_month_middle_textSize, month);
        month.setText(monthName);

        calendarSelectorSettings.applyStyle(this);
    }
}
