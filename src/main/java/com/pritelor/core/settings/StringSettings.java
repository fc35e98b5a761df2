/*
 * Reads a String setting from an Android string resource or from the key-value table. The Result
 * records the source and whether the lookup succeeded. Unlike the numeric readers, no text is
 * parsed or checked for emptiness.
 */
package com.pritelor.core.settings;

import android.content.Context;

import com.selbero.azimov.model2.KeyValueTable;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.util.Logger;

/**
 * String settings
 */
public class StringSettings implements Setting<String> {
    private final Context context;
    private final KeyValueTable settings;

    public StringSettings(final Context context, final KeyValueTable settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public synchronized Result<String> getFromResource(final String key, final String defaultValue) {
        String value = defaultValue;
        boolean foundValue = false;
        final int valueKey = ResourceUtils.getResourceId("string", key);
        // Only a positive resource id counts as found. Otherwise the default is returned.
        if (valueKey > 0) {
            value = context.getString(valueKey);
            foundValue = true;
        }

        return new Result<String>(key, "resource", value, foundValue);
    }

    @Override
    public synchronized Result<String> getFromDatabase(final String key, final String defaultValue) {
        String value = defaultValue;
        boolean foundValue = false;
        if (settings != null && settings.isOpen()) {
            try {
                // No emptiness check is made: whatever getValue returns, including an empty
                // string, replaces the default and is reported as found, as long as no exception
                // is thrown.
                value = settings.getValue(key);
                foundValue = true;
            } catch (KeyValueTable.KeyValueException kve) {
                Logger.verbose("StringSettings", kve.getMessage());
            }
        }

        return new Result<String>(key, "database", value, foundValue);
    }
}
