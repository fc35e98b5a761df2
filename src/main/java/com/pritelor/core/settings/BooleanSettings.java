/*
 * Reads a Boolean setting either from an Android bool resource or from the key-value table, and
 * wraps the outcome in a Result that records the key, a source label and whether a value was
 * actually found. When nothing usable is found, the caller's default is passed through with found
 * set to false. Both lookups are synchronized on the instance, so two calls on one object never
 * interleave.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model2.KeyValueTable;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.util.Logger;

/**
 * Boolean settings
 */
public class BooleanSettings implements Setting<Boolean> {
    /**
     * These are compared case-insensitively, so "TRUE" or "Yes" also count. Any other text leaves
     * the default in place and reports not found.
     */
    private static final String[] TRUE_VALUES = {"1", "true", "yes"};
    private static final String[] FALSE_VALUES = {"0", "false", "no"};

    private final Context context;
    private final KeyValueTable settings;

    public BooleanSettings(Context context, KeyValueTable settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public synchronized Result<Boolean> getFromResource(final String key, final Boolean defaultValue) {
        Boolean value = defaultValue;
        boolean foundValue = false;
        final int valueKey = ResourceUtils.getResourceId("bool", key);
        // Only a positive resource id counts as a hit. Any other id returns the default with found
        // false.
        if (valueKey > 0) {
            value = context.getResources().getBoolean(valueKey);
            foundValue = true;
        }
        return new Result<Boolean>(key, "resource", value, foundValue);
    }

    @Override
    public synchronized Result<Boolean> getFromDatabase(final String key, final Boolean defaultValue) {
        Boolean value = defaultValue;
        boolean foundValue = false;

        if (settings != null && settings.isOpen()) {
            try {
                final String valueString = settings.getValue(key);
                // Null or empty text skips both word lists, so found stays false and the default
                // is returned.
                if (!TextUtils.isEmpty(valueString)) {
                    for (String trueValue : TRUE_VALUES) {
                        if (valueString.equalsIgnoreCase(trueValue)) {
                            value = true;
                            foundValue = true;
                            break;
                        }
                    }
                    // The false list is checked only when no true word matched. For example,
                    // "maybe" matches neither list and returns the default with found false.
                    if (!foundValue) {
                        for (String falseValue : FALSE_VALUES) {
                            if (valueString.equalsIgnoreCase(falseValue)) {
                                value = false;
                                foundValue = true;
                                break;
                            }
                        }
                    }
                }
            } catch (KeyValueTable.KeyValueException kve) {
                // A lookup failure is logged and then handled like a missing value.
                Logger.verbose("BooleanSettings", kve.getMessage());
            }
        }

        return new Result<Boolean>(key, "database", value, foundValue);
    }
}
