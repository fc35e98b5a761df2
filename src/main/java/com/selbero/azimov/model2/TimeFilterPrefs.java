/*
 * Stores and reads the time filter's start and end hours in app preferences. By default the window
 * starts at the hour from DateUtil.getCalendarSetting and ends the hour before it.
 */
package com.selbero.azimov.model2;

import android.content.Context;

import java.util.Calendar;

import com.selbero.azimov.util.DateUtil;

/**
 * Utility class for storing the time filter hours in the preferences
 */
public class TimeFilterPrefs {
    /**
     * Reads the device clock in the default time zone; the context is not used.
     */
    public static int getCurrentHour(Context ctx) {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static void setStartTime(Context ctx, int timeOfDay) {
        Preferences.getInstance().putInt("com.selbero.azimov.model.TimeFilter.PREF_NAME_START_TIME", timeOfDay);
    }

    public static void setEndTime(Context ctx, int timeOfDay) {
        Preferences.getInstance().putInt("com.selbero.azimov.model.TimeFilter.PREF_NAME_END_TIME", timeOfDay);
    }

    public static int getStartTime(Context context) {
        return Preferences.getInstance().getInt("com.selbero.azimov.model.TimeFilter.PREF_NAME_START_TIME", getDefaultStartTime(context));
    }

    public static int getEndTime(Context context) {
        return Preferences.getInstance().getInt("com.selbero.azimov.model.TimeFilter.PREF_NAME_END_TIME", getDefaultEndTime(context));
    }

    public static int getDefaultEndTime(Context context) {
        // Wraps to the previous hour: a start of 0 gives 23, and a start of 6 gives (6 + 23) % 24
        // = 5.
        return (DateUtil.getCalendarSetting() + 23) % 24;
    }

    public static int getDefaultStartTime(Context context) {
        return DateUtil.getCalendarSetting();
    }

}
