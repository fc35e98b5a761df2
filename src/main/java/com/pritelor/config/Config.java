package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * Layout settings of the social network screens.
 */
public class Config {

    /**
     * @return the number of columns in portrait (1 by default)
     */
    public static int getColumnCountSingle() {
        return Settings.getInteger("CONFIG_psn_columns_portrait", 1);
    }

    /**
     * @return the number of columns in landscape (2 by default)
     */
    public static int getColumnCountDual() {
        return Settings.getInteger("CONFIG_psn_columns_landscape", 2);
    }
}
