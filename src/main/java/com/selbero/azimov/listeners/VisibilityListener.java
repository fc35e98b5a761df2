package com.selbero.azimov.listeners;

import com.selbero.azimov.interfaces.FormItem;

/**
 * Told when a section may have changed, for example shown or hidden.
 */
public interface VisibilityListener {

    /**
     * @param formItem the section that changed
     */
    void onVisibilityChanged(FormItem formItem);
}
