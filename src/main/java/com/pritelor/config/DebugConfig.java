package com.pritelor.config;

import com.pritelor.core.product.DebugSettings;

/**
 * Debug configuration of the app's features.
 */
public class DebugConfig {

    /**
     * @return whether the debug mode is switched on in the debug settings
     */
    public boolean isDebugMode() {
        return DebugSettings.getInstance().isDebugMode();
    }
}
