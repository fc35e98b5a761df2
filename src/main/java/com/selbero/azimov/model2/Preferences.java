package com.selbero.azimov.model2;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-event store: one "prefs_" + pid file for each pid, so the events' entries are kept apart.
 * The short names (getString, putBoolean, remove, ...) come from PreferenceStore.
 */
public class Preferences implements PreferenceStore {

    /**
     * The open stores by pid.
     */
    private static final Map<String, Preferences> instances = new HashMap<>();

    /**
     * The store of the current pid, {@link StorageUtils#getPid()}.
     */
    public static Preferences getInstance() {
        return getForProfile(Controller.getAppContext(), StorageUtils.getPid());
    }

    /**
     * The store of the given pid.
     */
    public static synchronized Preferences getForProfile(final Context context, final String pid) {
        Preferences preferences = instances.get(pid);
        if (preferences == null) {
            preferences = new Preferences(context.getApplicationContext(), pid);
            instances.put(pid, preferences);
        }
        return preferences;
    }

    /**
     * The store of the event whose attendee account key is given; the key is the event's pid.
     */
    public static Preferences forAccount(final Context context, final String key) {
        return getForProfile(context, key);
    }

    /**
     * Only drops the cached wrappers. Stored entries stay, and the next call reopens the same
     * files.
     */
    public static synchronized void reset() {
        instances.clear();
    }

    /**
     * Removes every entry of the current pid's store, e.g. the cached data of a user who logs out.
     */
    public static void clearCache() {
        final SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Drops the cached wrappers of all pids, as {@link #reset()} does. Their entries stay.
     */
    public static synchronized void clearProfiles() {
        instances.clear();
    }

    /**
     * The wrapped {@link android.content.SharedPreferences}.
     */
    private final SharedPreferences prefs;

    private Preferences(final Context context, final String pid) {
        prefs = context.getSharedPreferences("prefs_" + pid, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized SharedPreferences getPreferences() {
        return prefs;
    }

    public synchronized float getFloat(final String key, final float defaultValue) {
        return this.prefs.getFloat(key, defaultValue);
    }

    /**
     * Doubles are held as floats, as in CachePreferences; a missing entry gives defaultValue
     * unchanged.
     */
    public synchronized double getDouble(final String key, final double defaultValue) {
        return this.prefs.contains(key) ? this.prefs.getFloat(key, 0f) : defaultValue;
    }

    /**
     * @return whether the one-time item under key has been shown
     */
    public synchronized boolean isShown(final String key) {
        return this.prefs.getInt(key, 0) > 0;
    }

    /**
     * Records how many times the item under key has been shown.
     */
    public synchronized void setShown(final String key, final int times) {
        putIntValue(key, times);
    }
}
