/*
 * Inflates a vertical cell with two text views, short weekday and day-of-month number, and fills
 * them from the given Calendar. Each text gets a forced font style from a theme integer, then
 * style and text size from the CalendarSelectorSettings. The weekday follows the settings'
 * upper-case flag on screen, while its content description is always the full weekday name in the
 * locale's own casing. The container gets the settings style last.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
public class CalendarShortView extends LinearLayout {
    /**
     * Holds the application context from Controller; it is read only inside the constructor.
     */
    private Context context;

    public CalendarShortView(Calendar day, CalendarSelectorSettings calendarSelectorSettings) {
        super(Controller.getAppContext());
        this.context = Controller.getAppContext();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // With a non-null root and no attach flag, inflate attaches the layout to this view and
        // returns this view, so the lookups below search this cell.
        View view = LayoutInflater.from(context).inflate(R.layout.selector_short_view, this);

        TextView dayOfWeek = (TextView) view.findViewById(R.id.txt_day_of_week);
        TextView dayOfMonth = (TextView) view.findViewById(R.id.txt_day_of_month);

        int displayStyle = ThemeManager.getIntForResource(R.integer.calendar_short_day_week_text_style);
        FontManager.getInstance(context).applyFontStyleForced(dayOfWeek, displayStyle, true);

        displayStyle = ThemeManager.getIntForResource(R.integer.calendar_short_day_month_text_style);
        FontManager.getInstance(context).applyFontStyleForced(dayOfMonth, displayStyle, true);

        int day_of_month = day.get(Calendar.DAY_OF_MONTH);
        dayOfMonth.setText(String.valueOf(day_of_month));
        calendarSelectorSettings.applyStyle(dayOfMonth);
        calendarSelectorSettings.applyTextSize(R.dimen.sliding_tab_day_selector_num_textSize, dayOfMonth);

        int dayOfWeekInt = day.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK (1 to 7) indexes the short weekday names directly; in an English locale
        // Calendar.TUESDAY, which is 3, gives "Tue".
        String dayOfWeekString = new DateFormatSymbols().getShortWeekdays()[dayOfWeekInt];
        dayOfWeekString = calendarSelectorSettings.isUpperCase() ? dayOfWeekString.toUpperCase() : dayOfWeekString;

        calendarSelectorSettings.applyTextSize(R.dimen.sliding_tab_day_selector_day_textSize, dayOfWeek);
        calendarSelectorSettings.applyStyle(dayOfWeek);
        dayOfWeek.setText(dayOfWeekString);
        // The full name, such as "Tuesday", is what accessibility services read, since the visible
        // text is abbreviated and may be upper-cased.
        dayOfWeek.setContentDescription(new DateFormatSymbols().getWeekdays()[dayOfWeekInt]);

        calendarSelectorSettings.applyStyle(this);
    }
}
