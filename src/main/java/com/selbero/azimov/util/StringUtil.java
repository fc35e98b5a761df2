package com.selbero.azimov.util;

import android.text.TextUtils;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * @return true unless the text is null or empty
     */
    public static boolean isNotEmpty(final CharSequence text) {
        return !TextUtils.isEmpty(text);
    }
}
