package com.selbero.azimov.validation;

import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.t.Payload;

/**
 * Decides whether the current user may use an item with an access restriction.
 */
public abstract class Validator {

    /**
     * @return true when the user meets the payload's restriction
     */
    protected abstract boolean accepts(Payload payload);

    /**
     * Gives the availability of the item: enabled when the restriction is met. Otherwise the
     * payload's effect decides, as in RestrictionManager: "enabled" leaves the item shown but
     * disabled, "visible" and "hidden" hide it, and any other effect leaves it enabled.
     */
    public AvailabilityFlag validate(Payload payload) {
        if (accepts(payload)) {
            return AvailabilityFlag.enabled;
        }

        final String effect = payload.getEffect();
        if ("enabled".equals(effect)) {
            return AvailabilityFlag.disabled;
        } else if ("visible".equals(effect) || "hidden".equals(effect)) {
            return AvailabilityFlag.invisible;
        }
        return AvailabilityFlag.enabled;
    }
}
