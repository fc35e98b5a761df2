package com.selbero.azimov.detail.validation;

import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.t.Payload;
import com.selbero.azimov.t.filter.SimpleValidator;

/**
 * The access check of the alternate display: the same permission check as the simple one, but an
 * item the user may not use is always shown, disabled, rather than hidden.
 */
public class ExtendedValidator extends SimpleValidator {

    @Override
    public AvailabilityFlag validate(Payload payload) {
        return accepts(payload) ? AvailabilityFlag.enabled : AvailabilityFlag.disabled;
    }
}
