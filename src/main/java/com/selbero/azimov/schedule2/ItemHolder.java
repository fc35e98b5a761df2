/*
 * Wraps one TriggerContext in a final public field set once.
 */
package com.selbero.azimov.schedule2;

import com.pritelor.proximity.TriggerContext;

public class ItemHolder {

    public final TriggerContext item;

    public ItemHolder(TriggerContext item) {
        this.item = item;
    }
}
