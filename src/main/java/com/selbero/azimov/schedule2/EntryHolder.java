/*
 * Wraps one Trigger in a final public field set once.
 */
package com.selbero.azimov.schedule2;

import com.pritelor.trigger.Trigger;

public class EntryHolder {

    public final Trigger entry;

    public EntryHolder(Trigger entry) {
        this.entry = entry;
    }
}
