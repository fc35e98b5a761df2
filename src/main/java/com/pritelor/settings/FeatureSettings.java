package com.pritelor.settings;

import com.selbero.azimov.Settings;

/**
 * Which confirmations the event's features ask for.
 */
public class FeatureSettings {

    /**
     * @return whether the event sets the waitlist dialog of featured items apart
     */
    public static boolean hasFeaturedWaitlistDialogSetting() {
        return Settings.getString("CONFIG_featured_waitlist_dialog_enabled") != null;
    }

    /**
     * @return whether joining the waitlist of a featured item asks for confirmation
     */
    public static boolean showFeaturedWaitlistDialog() {
        return Settings.getBoolean("CONFIG_featured_waitlist_dialog_enabled", false);
    }

    /**
     * @return whether joining a waitlist asks for confirmation
     */
    public static boolean showWaitlistDialog() {
        return Settings.getBoolean("CONFIG_waitlist_dialog_enabled", false);
    }

    /**
     * @return whether the waitlist dialog shows the item as its title
     */
    public static boolean showWaitlistDialogTitle() {
        return Settings.getBoolean("CONFIG_waitlist_dialog_title_enabled", false);
    }
}
