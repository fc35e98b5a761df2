/*
 * Returns a fresh validator on each call: ExtendedValidator when the app's alternate display
 * setting is on, and SimpleValidator otherwise.
 */
package com.selbero.azimov.factory;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.detail.validation.ExtendedValidator;
import com.selbero.azimov.t.filter.SimpleValidator;
import com.selbero.azimov.validation.Validator;

public class DisplayFactory {
    public static Validator create() {
        if (AppSettings.isAlternateDisplayEnabled()) {
            return new ExtendedValidator();
        } else {
            return new SimpleValidator();
        }
    }
}
