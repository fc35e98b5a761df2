package com.selbero.azimov.details;

import com.selbero.azimov.Settings;

/**
 * Whether the event turns on the modern details.
 */
public class DetailFeatureCheck {

    public boolean isEnabled() {
        return Settings.getBoolean("CONFIG_modern_details_enabled", false);
    }
}
