/*
 * Reads an Integer setting from an Android integer resource or from text stored in the key-value
 * table. The Result records the source and whether a value was found. The caller's default is
 * returned when the lookup fails or the text isn't a whole number.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model2.KeyValueTable;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.util.Logger;

/**
 * Integer Settings
 */
public class IntegerSettings implements Setting<Integer> {
    private final Context context;
    private final KeyValueTable settings;

    public IntegerSettings(Context context, KeyValueTable settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public synchronized Result<Integer> getFromResource(String key, Integer defaultValue) {
        Integer value = defaultValue;
        boolean foundValue = false;
        // The resource is read through getInteger, so no text parsing happens on this path.
        final int valueKey = ResourceUtils.getResourceId("integer", key);
        if (valueKey > 0) {
            value = context.getResources().getInteger(valueKey);
            foundValue = true;
        }
        return new Result<Integer>(key, "resource", value, foundValue);
    }

    @Override
    public synchronized Result<Integer> getFromDatabase(String key, Integer defaultValue) {
        Integer value = defaultValue;
        boolean foundValue = false;
        if (settings != null && settings.isOpen()) {
            try {
                final String valueString = settings.getValue(key);
                if (!TextUtils.isEmpty(valueString)) {
                    // Integer.valueOf rejects both "3.0" and "2147483648" (one past the int
                    // maximum). Either one lands in the NumberFormatException catch, which keeps
                    // the default.
                    value = Integer.valueOf(valueString);
                    foundValue = true;
                }
            } catch (NumberFormatException nfe) {
                // Value is not a number; ignored
            } catch (KeyValueTable.KeyValueException kve) {
                // A table lookup failure is logged and treated as not found.
                Logger.verbose("IntegerSettings", kve.getMessage());
            }
        }
        return new Result<Integer>(key, "database", value, foundValue);
    }
}
