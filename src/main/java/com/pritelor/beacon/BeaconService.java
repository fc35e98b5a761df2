package com.pritelor.beacon;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pritelor.core.AppInfoSource;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.GlobalPreferences;

import io.reactivex.functions.Consumer;

/**
 * Beacons near the user: whether the event uses them, whether the user opted in, and the
 * scanning that finds them. The app holds no beacon scanning engine, so no beacon is ever in
 * range; the switches and their state are kept all the same.
 */
public class BeaconService implements AppInfoSource {

    private static final String PREF_ENABLED = "beacon_enabled";
    private static final String PREF_OPT_IN = "beacon_opt_in";
    private static final String PREF_SCANNING = "beacon_scanning";

    private final Product product;
    private final Config config = new Config();
    private final Preferences preferences = new Preferences();
    private final BeaconManager beaconManager = new BeaconManager();
    private final Scanner scanner = new Scanner();

    public BeaconService(Product product) {
        this.product = product;
    }

    public Config getConfig() {
        return config;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public BeaconManager getBeaconManager() {
        return beaconManager;
    }

    public Scanner getScanner() {
        return scanner;
    }

    /**
     * Whether the event uses beacons.
     */
    public static class Config {

        public boolean isEnabled() {
            return Settings.getBoolean("CONFIG_beacons_enabled", false);
        }

        /**
         * @return whether the around me tab of venues near beacons is offered
         */
        public boolean isAroundMeAvailable() {
            return isEnabled() && Settings.getBoolean("CONFIG_around_me_enabled", false);
        }
    }

    /**
     * What the user chose about beacons.
     */
    public static class Preferences {

        /**
         * @return "opted in", "opted out" or "not asked"
         */
        public String getOptInStatus() {
            final GlobalPreferences prefs = GlobalPreferences.getInstance();
            if (!prefs.containsKey(PREF_OPT_IN)) {
                return "not asked";
            }
            return prefs.getBooleanValue(PREF_OPT_IN, false) ? "opted in" : "opted out";
        }
    }

    /**
     * The user's switch of beacons, and whether the device can use them.
     */
    public static class BeaconManager {

        /**
         * @return whether the device has Bluetooth LE
         */
        public boolean isSupported() {
            final Context context = Controller.getAppContext();
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }

        public boolean isEnabled() {
            return GlobalPreferences.getInstance().getBooleanValue(PREF_ENABLED, false);
        }

        /**
         * Switches beacons on or off; the callback gets the state that holds afterwards.
         */
        public void setEnabled(boolean enabled, Consumer<Boolean> callback) {
            final boolean applied = enabled && isSupported();
            GlobalPreferences.getInstance().putBooleanValue(PREF_ENABLED, applied);
            GlobalPreferences.getInstance().putBooleanValue(PREF_OPT_IN, enabled);
            if (callback != null) {
                try {
                    callback.accept(applied);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /**
     * The scanning for beacons.
     */
    public static class Scanner {

        /**
         * Starts or stops scanning, which also opts the user in or out.
         *
         * @param callback gets whether scanning is on afterwards, or null
         */
        public void enable(boolean enable, Consumer<Boolean> callback) {
            GlobalPreferences.getInstance().putBooleanValue(PREF_SCANNING, enable);
            GlobalPreferences.getInstance().putBooleanValue(PREF_OPT_IN, enable);
            if (callback != null) {
                try {
                    callback.accept(enable);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }

        public boolean isScanning() {
            return GlobalPreferences.getInstance().getBooleanValue(PREF_SCANNING, false);
        }
    }
}
