/*
 * Formats and parses Date values as text in three zones: UTC for stored and exchanged strings, the
 * zone id held in AppSettings for display, and the device default zone. The fixed UTC patterns use
 * per-thread SimpleDateFormat instances, because one instance can't be shared across threads.
 * Display formatters are built new on each call from string resources or AppSettings. The app zone
 * is cached by its id inside currentZone(). The device zone and both raw offsets are cached in
 * static fields on first use and are refreshed only by resetCache(). The parse helpers log
 * failures and return null, and DateWrapper bundles a Date with these helpers.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.pritelor.config.AppSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility functions for dates and times.
 *
 */
public class DateUtil {

    /**
     * provides a ThreadLocal-synchronized SimpleDateFormat for creating/ parsing ISO-8601 strings.
     *
     */
    private static final ThreadLocal<SimpleDateFormat> isoFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            // 'Z' is quoted, so it is printed and expected as a literal letter rather than read as
            // a zone; only the UTC zone set next makes such text mean UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(DateUtil.utcZone());
            return format;
        }
    };

    /**
     * provides a ThreadLocal-synchronized SimpleDateFormat for creating/ parsing time-zone abbreviation strings using
     * the default time zone.
     *
     */
    private static final ThreadLocal<SimpleDateFormat> zoneAbbrevFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            // No zone or locale is given, so the instance takes the device default locale and the
            // zone that was the default when this thread first called get(); that thread doesn't
            // see later device zone changes.
            return new SimpleDateFormat("z");
        }
    };

    /**
     * provides a ThreadLocal-synchronized SimpleDateFormat for creating/ parsing time-zone abbreviation strings using
     * the current time zone.
     *
     */
    private static final ThreadLocal<SimpleDateFormat> localZoneAbbrevFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat get() {
            return withZone();
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("z");
        }

        public SimpleDateFormat withZone() {
            // super.get() is required here; calling get() would re-enter the override and recurse
            // without end.
            SimpleDateFormat format = (SimpleDateFormat) super.get();
            format.setTimeZone(DateUtil.currentZone());
            return format;
        }
    };

    /**
     * provides a ThreadLocal-synchronized SimpleDateFormat for creating/ parsing UTC datetime strings. format:
     * "yyyy-MM-dd HH:mm:ss"
     *
     */
    private static final ThreadLocal<SimpleDateFormat> datetimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            // Shared by formatDatetime, parseDatetime and convertUTCDateAndTime, so all three
            // write and read the same UTC text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(DateUtil.utcZone());
            return format;
        }
    };

    /**
     * Unlike the other display builders, this one reads its pattern through the given context;
     * each call returns a new formatter that the caller owns.
     */
    public static SimpleDateFormat dateFormat( Context context, TimeZone timezone ) {
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.event_list_date_format));
        format.setTimeZone(timezone);
        return format;
    }

    public static SimpleDateFormat dayFormat( TimeZone timezone ) {
        SimpleDateFormat format = new SimpleDateFormat(Controller.getAppContext().getString(R.string.event_list_day_format));
        format.setTimeZone(timezone);
        return format;
    }

    public static SimpleDateFormat datetimeFormatFor( TimeZone timezone ) {
        SimpleDateFormat format = new SimpleDateFormat(Controller.getAppContext().getString(R.string.event_list_datetime_format));
        format.setTimeZone(timezone);
        return format;
    }

    /**
     * Formats a date with the configured global date format in the current time zone.
     */
    public static String formatDate( Date date ){
        SimpleDateFormat global_date_format = new SimpleDateFormat(AppSettings.getDateFormat());
        global_date_format.setTimeZone(DateUtil.currentZone());
        return global_date_format.format(date);
    }

    public static SimpleDateFormat timeFormat( TimeZone timezone ) {
        SimpleDateFormat format = new SimpleDateFormat(Controller.getAppContext().getString(R.string.event_list_time_format));
        format.setTimeZone(timezone);
        return format;
    }

    public static String formatTimeZoneDiff(Date date, TimeZone curr, TimeZone localTimezone) {
        // The same instant is formatted with the day pattern in both zones. For example, 23:30 UTC
        // seen from UTC and from UTC+2 gives two different day strings, so the local day plus a
        // space is returned as a prefix; equal strings give "".
        String currDay = dayFormat(curr).format(date);
        String localDay = dayFormat(localTimezone).format(date);
        return currDay.equals(localDay)? "" : localDay + " ";
    }

    /**
     *
     * @return the UTC time zone
     */
    public static TimeZone utcZone() {
        return TimeZone.getTimeZone("UTC");
    }

    // Stores application set timezone
    private static String cachedTimeZoneId;
    /**
     * Both fields are read and written only inside the synchronized currentZone() and
     * resetCache(), which keeps the id and the zone in step.
     */
    private static TimeZone cachedTimeZone;

    /**
     * @return the current time zone (or UTC by default)
     */
    public static synchronized TimeZone currentZone() {
        String currentTimeZone = AppSettings.getTimeZoneId();
        if(TextUtils.isEmpty(currentTimeZone)) {
            currentTimeZone = "UTC";
        }
        // An empty or null setting has already become "UTC". The cache is hit only while the
        // setting still names the cached id; any other id rebuilds the zone, and
        // TimeZone.getTimeZone gives GMT for an id it doesn't know.
        if (cachedTimeZone != null && cachedTimeZoneId != null && currentTimeZone.equals(cachedTimeZoneId))
            return cachedTimeZone;
        else {
            cachedTimeZoneId = currentTimeZone;
            cachedTimeZone = TimeZone.getTimeZone(currentTimeZone);
            return cachedTimeZone;
        }
    }

    // Raw offset from UTC of the current time zone
    public static Integer currentRawOffset;

    // Cache current offset from UTC
    public static int currentOffset(){
        // Filled once and kept until resetCache(), so a later change of the app zone setting isn't
        // reflected here. getRawOffset ignores daylight saving: a zone two hours ahead of UTC
        // gives 7200000.
        if (currentRawOffset == null)
            currentRawOffset = currentZone().getRawOffset();
        return currentRawOffset;
    }

    // Cache device time zone
    public static TimeZone defaultTimeZone;

    /**
     * @return the default time zone (as might be set by host platform).
     */
    public static TimeZone defaultZone() {
        // Read once; a later device zone change isn't seen until resetCache() clears this field.
        if (defaultTimeZone == null) {
            defaultTimeZone = TimeZone.getDefault();
        }
        return defaultTimeZone;
    }

    // offset from UTC of default timezone
    public static Integer defaultRawOffset;

    public static int defaultOffset() {
        if (defaultRawOffset == null) {
            defaultRawOffset = defaultZone().getRawOffset();
        }
        return defaultRawOffset;
    }

    /**
     * Both offset getters run at the end so the caches are refilled at once. currentOffset()
     * enters the synchronized currentZone() on the class lock this thread already holds; Java
     * locks are reentrant, so this doesn't block.
     */
    public static synchronized void resetCache() {
        defaultTimeZone = null;
        defaultRawOffset = null;
        cachedTimeZone = null;
        cachedTimeZoneId = null;
        currentRawOffset = null;
        defaultOffset();
        currentOffset();
    }


    /**
     * get_zone_abbrev_now
     *
     * @return current time zone abbreviation, aka short name, e.g. EST, in the default time zone.
     */
    public static String zoneAbbrevNow() {
        return zoneAbbrevFormat.get().format(new Date());
    }

    /**
     * get_local_zone_abbrev_now
     *
     * @return current time zone abbreviation, aka short name, e.g. EST, in the current time zone.
     */
    public static String localZoneAbbrevNow() {
        return localZoneAbbrevFormat.get().format(new Date());
    }

    /**
     * get_calendar
     *
     * @return the configured calendar setting
     */
    public static int getCalendarSetting() {
        return AppSettings.getCalendarType();
    }

    public static long millisToSeconds( long millis ) {
        // Integer division truncates toward zero: 1999 gives 1 and -1500 gives -1.
        return millis / DateUtils.SECOND_IN_MILLIS;
    }

    public static long millisToMinutes( long millis ) {
        return millis / DateUtils.MINUTE_IN_MILLIS;
    }

    public static long millisToHours( long millis ) {
        return millis / DateUtils.HOUR_IN_MILLIS;
    }

    public static long millisToDays( long millis ) {
        return millis / DateUtils.DAY_IN_MILLIS;
    }

    public static long secondOfMinute( long millis ) {
        // 125000 ms is 125 whole seconds, giving 5; a negative input gives a result between -59
        // and 0.
        return millisToSeconds(millis) % 60L;
    }

    public static long minuteOfHour( long millis ) {
        return millisToMinutes(millis) % 60L;
    }

    public static long hourOfDay( long millis ) {
        // 90000000 ms is 25 whole hours, giving 1; hours are counted from the span's start, not
        // from midnight in any zone.
        return millisToHours(millis) % 24L;
    }

    /**
     * get_date_now
     *
     * @return Date
     */
    public static Date now() {
        return new Date();
    }

    public static String formatDatetime(Date date) {
        return date == null ? null : datetimeFormat.get().format(date);
    }

    @Deprecated
    public static String formatDatetimeLegacy(Date date) {
        // No zone is set on this formatter, so it prints in the device default zone, unlike
        // formatDatetime, which prints UTC.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static Date parseDatetime(String datetime) {
        Date date = null;
        try {
            // Every Throwable is caught, so unreadable or null text is logged and null is
            // returned. DateFormat.parse(String) reads from the start and ignores trailing text.
            date = datetimeFormat.get().parse(datetime);
        } catch (Throwable e) {
            Logger.warn("DateUtil", ".datetime_from_utc( " + (datetime == null ? "NULL" : datetime) + " )", e);
        }
        return date;
    }

    public static Date parseDatetimeInZone(String datetime, TimeZone tz) {
        Date date = null;
        try {
            // Built on each call because the zone is a parameter; the text is read as wall-clock
            // time in tz.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(tz);
            date = format.parse(datetime);
        } catch (Throwable e) {
            Logger.warn("DateUtil", "datetime_from_utc( " + (datetime == null ? "NULL" : datetime) + " )", e);
        }
        return date;
    }

    public static Date parseIso8601(String datetime) {
        Date date = null;
        try {
            // The text must end in a literal Z right after the seconds; fractional seconds or
            // offsets such as +02:00 fail and give null.
            date = isoFormat.get().parse(datetime);
        } catch (Throwable e) {
            Logger.warn("DateUtil", "datetimeFromIso8601( " + (datetime == null ? "NULL" : datetime) + " )", e);
        }
        return date;
    }

    public static String formatIso8601(Date date) {
        // Same pattern and zone as isoFormat, but this goes through formatWithPattern, which
        // builds a new formatter and turns a null date into a logged warning and a null result.
        return formatWithPattern(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    public static String formatWithPattern(Date date, String pattern) {
        String dateString = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(DateUtil.utcZone());
            dateString = format.format(date);
        } catch (Throwable e) {
            Logger.warn("DateUtil", "getDateStringFromDateTime( " + (date == null ? "NULL" : date) + " )", e);
        }
        return dateString;
    }

    public static String convertFormat(String date, SimpleDateFormat origFormat, SimpleDateFormat newFormat) {
        // Null arguments and parse failures both give "" rather than null; only ParseException is
        // caught, so other exceptions reach the caller.
        if (date == null || origFormat == null || newFormat == null) return "";

        String convertedDate = "";

        try {
            convertedDate = newFormat.format(origFormat.parse(date));
        } catch (ParseException e) {
            Logger.error("DateUtil", "convertFormat", e);
        }

        return convertedDate;
    }

    /**
     * Shows a UTC "yyyy-MM-dd HH:mm:ss" date and time in the device's time zone, in the event
     * list's date-time format. Unreadable text gives "".
     */
    public static String convertUTCDateAndTime(String datetime) {
        return convertFormat(datetime, datetimeFormat.get(), datetimeFormatFor(defaultZone()));
    }

    public static boolean is24HourFormat( Context context ) {
        // The app setting can force 24-hour time; otherwise the device's own setting decides.
        if(AppSettings.use24HourTime()) {
            return true;
        }
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    /**
     * @param date1
     * @param date2
     * @return true if both dates fall on the same calendar day.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Calendar.getInstance uses the device default zone and locale, so days are compared in
        // the device zone, not the app zone.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Holds one Date, which is null when a parse failed; both string getters then return null. The
     * private constructor means instances come only from the static factories.
     */
    public static class DateWrapper {

        private Date value;

        private DateWrapper(Date value) {
            this.value = value;
        }

        public Date getDate() {
            return value;
        }

        public String getDatetimeString() {
            return DateUtil.formatDatetime(value);
        }

        public String getIso8601String() {
            return DateUtil.formatIso8601(value);
        }

        public static DateWrapper of(Date date) {
            return new DateWrapper(date);
        }

        public static DateWrapper now() {
            return of(DateUtil.now());
        }

        public static DateWrapper fromDatetimeString(String text) {
            return new DateWrapper(DateUtil.parseDatetime(text));
        }

        public static DateWrapper fromIso8601String(String text) {
            return new DateWrapper(DateUtil.parseIso8601(text));
        }
    }
}
