package com.selbero.azimov.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Formats a date relative to now, e.g. "5 minutes ago" or "Yesterday".
 */
public class RelativeDateFormatter {

    /**
     * @return the relative text, or "" for a null date
     */
    public String format(Date date, Context context) {
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
