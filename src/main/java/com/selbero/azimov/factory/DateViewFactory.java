/*
 * Builds a calendar date view in one of three styles. The style comes from the app's date format
 * setting, which is read once at construction, and all views share one CalendarSelectorSettings
 * instance.
 */
package com.selbero.azimov.factory;

import android.view.View;
import android.view.ViewGroup;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.calendar.CalendarSelectorSettings;
import com.selbero.azimov.view.CalendarFullDayView;
import com.selbero.azimov.view.CalendarMiddleView;
import com.selbero.azimov.view.CalendarShortView;

import java.util.Calendar;

public class DateViewFactory {
    private String format;
    private CalendarSelectorSettings formatter;

    public DateViewFactory() {
        formatter = new CalendarSelectorSettings();
        format = AppSettings.getDateFormatStyle();
        // Lowercasing lets the switch match the setting in any case. The setting must be non-null,
        // or toLowerCase throws.
        format = format.toLowerCase();
    }

    public View createView(Calendar calendar) {
        ViewGroup res;

        switch (format) {
            case "middle":
                res = new CalendarMiddleView(calendar, formatter);
                break;

            case "full":
                res = new CalendarFullDayView(calendar, formatter);
                break;

            case "short":
            // Any unrecognised setting, such as "long", falls through to the short view, but
            // isShortFormat still returns false for it.
            default:
                res = new CalendarShortView(calendar, formatter);
                break;
        }

        return res;
    }

    public boolean isShortFormat() {
        return format.equalsIgnoreCase("short");
    }

}
