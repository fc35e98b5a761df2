package com.selbero.azimov.multievent;

import android.content.Context;

import com.selbero.azimov.Loader;
import com.selbero.azimov.model2.GlobalPreferences;

/**
 * Multi-event mode manager
 * <p/>
 */
public class MultiEventModeManager {

    /**
     * Check to see if this app is a multi-event app
     *
     * @return true if it is
     */
    public static boolean isMultiEventMode() {
        // An unset preference reads as false, so removing the key in disableMultiEventMode turns
        // the mode off.
        return GlobalPreferences
                .getInstance()
                .getBooleanValue("PREF_IS_MULTI_EVENT_MODE",
                        false);
    }

    /**
     * Enables multi event mode
     *
     * @param context the context
     */
    public static void enableMultiEventMode(Context context) {
        // Reset only when enabling; disabling leaves this flag as it is.
        Loader.firstActivityRouted = false;
        GlobalPreferences.getInstance().putBooleanValue("PREF_IS_MULTI_EVENT_MODE", true);
    }

    /**
     * Disable multi-event mode
     *
     * @param context the context
     */
    public static void disableMultiEventMode(Context context) {
        GlobalPreferences.getInstance().removeKey("PREF_IS_MULTI_EVENT_MODE");
    }
}
