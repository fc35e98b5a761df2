/*
 * Reads a Long setting from a string resource or from the key-value table, parsing the text with
 * Long.valueOf. The Result records the source and whether parsing succeeded. Empty or unparseable
 * text falls back to the caller's default with found false.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model2.KeyValueTable;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.util.Logger;

/**
 * Long settings
 */
public class LongSettings implements Setting<Long> {
    private final Context context;
    private final KeyValueTable settings;

    public LongSettings(final Context context, final KeyValueTable settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public synchronized Result<Long> getFromResource(final String key, final Long defaultValue) {
        Long value = defaultValue;
        boolean foundValue = false;
        // The value is looked up as a string resource and parsed here, so a value like
        // "10000000000" fits even though it is beyond int range.
        final int valueKey = ResourceUtils.getResourceId("string", key);
        if (valueKey > 0) {
            final String valueString = context.getResources().getString(valueKey);
            if (!TextUtils.isEmpty(valueString)) {
                try {
                    // A Java literal suffix such as "12L" is not accepted and leaves the default
                    // in place.
                    value = Long.valueOf(valueString);
                    foundValue = true;
                } catch (NumberFormatException nfe) {
                    // Ignored
                }
            }
        }
        return new Result<Long>(key, "resource", value, foundValue);
    }

    @Override
    public synchronized Result<Long> getFromDatabase(final String key, final Long defaultValue) {
        Long value = defaultValue;
        boolean foundValue = false;
        if (settings != null && settings.isOpen()) {
            try {
                final String valueString = settings.getValue(key);
                if (!TextUtils.isEmpty(valueString)) {
                    // Any text Long.valueOf rejects is caught below and returns the default with
                    // found false.
                    value = Long.valueOf(valueString);
                    foundValue = true;
                }
            } catch (NumberFormatException nfe) {
                // Value is not a number; ignored
            } catch (KeyValueTable.KeyValueException kve) {
                Logger.verbose("LongSettings", kve.getMessage());
            }
        }
        return new Result<Long>(key, "database", value, foundValue);
    }
}
