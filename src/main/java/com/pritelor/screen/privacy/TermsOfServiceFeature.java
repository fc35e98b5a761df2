package com.pritelor.screen.privacy;

import com.selbero.azimov.Settings;

/**
 * The terms of service and data protection items of the about screen.
 */
public class TermsOfServiceFeature {

    public boolean isEnabled() {
        return Settings.getBoolean("CONFIG_terms_of_service_enabled", false);
    }
}
