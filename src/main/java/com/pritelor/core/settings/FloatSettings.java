/*
 * Reads a Float setting from a string resource or from the key-value table and parses the text
 * with Float.valueOf. The Result records the source and whether parsing succeeded. The caller's
 * default is passed through whenever the text is missing, empty or not a number.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model2.KeyValueTable;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.util.Logger;

/**
 * Float settings
 */
public class FloatSettings implements Setting<Float> {
    private final Context context;
    private final KeyValueTable settings;

    public FloatSettings(final Context context, final KeyValueTable settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public synchronized Result<Float> getFromResource(final String key, final Float defaultValue) {
        Float value = defaultValue;
        boolean foundValue = false;
        // The value is looked up as a string resource, so "0.75" in the resources gives 0.75f.
        final int valueKey = ResourceUtils.getResourceId("string", key);
        if (valueKey > 0) {
            final String valueString = context.getResources().getString(valueKey);
            if (!TextUtils.isEmpty(valueString)) {
                try {
                    // Text outside float range does not fail; for example, "1e40" parses to
                    // Infinity and counts as found.
                    value = Float.valueOf(valueString);
                    foundValue = true;
                } catch (NumberFormatException nfe) {
                    // Ignored
                }
            }
        }
        return new Result<Float>(key, "resource", value, foundValue);
    }

    @Override
    public synchronized Result<Float> getFromDatabase(final String key, final Float defaultValue) {
        Float value = defaultValue;
        boolean foundValue = false;
        if (settings != null && settings.isOpen()) {
            try {
                final String valueString = settings.getValue(key);
                if (!TextUtils.isEmpty(valueString)) {
                    // A NumberFormatException skips the found flag, so for example "12,5" returns
                    // the default with found false.
                    value = Float.valueOf(valueString);
                    foundValue = true;
                }
            } catch (NumberFormatException nfe) {
                // Value is not a number; ignored
            } catch (KeyValueTable.KeyValueException kve) {
                Logger.verbose("FloatSettings", kve.getMessage());
            }
        }
        return new Result<Float>(key, "database", value, foundValue);
    }
}
