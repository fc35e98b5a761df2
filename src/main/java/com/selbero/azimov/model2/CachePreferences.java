package com.selbero.azimov.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.providers.BooleanProvider;

/**
 * Cache preferences.
 */
public final class CachePreferences {

    /**
     * Provides an int value.
     */
    public interface IntProvider {
        /**
         * Supplies the value that getIntOrCompute stores when the key is absent. It is not called
         * when the key is already cached.
         */
        public int get();
    }

    /**
     * Created on first use and kept for the life of the process.
     */
    private static CachePreferences instance;

    /**
     * Returns the one shared wrapper. Controller's application context must be available by the
     * first call.
     */
    public static CachePreferences getInstance() {
        if (instance == null) {
            instance = new CachePreferences();
        }
        return instance;
    }

    /**
     * The wrapped {@link android.content.SharedPreferences}.
     */
    private final SharedPreferences prefs;

    /**
     * Private constructor.
     */
    private CachePreferences() {
        // Backed by the "prefsCache" file, which is separate from the global preferences, so
        // clearAll here leaves those entries alone.
        prefs = Controller.getAppContext().getSharedPreferences("prefsCache", Context.MODE_PRIVATE);
    }

    /**
     * Clear all the preferences and cache.
     */
    public synchronized void clearAll() {
        // clear() followed by apply() drops every key of this file from memory at once. The disk
        // write happens in the background and reports no failure.
        final Editor editor = this.prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns whether an entry with the specified key is available in the
     * preferences or not.
     *
     * @param key The key to be found
     *
     * @return Whether the entry exists
     */
    public synchronized boolean containsKey(final String key) {
        return this.prefs.contains(key);
    }

    /**
     * Returns the entry stored in preferences as {@link java.lang.String} but if such
     * entry is not available, we use default value set by parameter.
     *
     * @param key          The entry key to look for
     * @param defaultValue Default value to be used if no entry is found
     *
     * @return The entry found or default value
     */
    public synchronized String getStringValue(final String key, final String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    /**
     * Returns the entry stored in preferences as {@code boolean} but if such
     * entry is not available, we use default value set by parameter.
     *
     * @param key          The entry key to look for
     * @param defaultValue Default value to be used if no entry is found
     *
     * @return The entry found or default value
     */
    public synchronized boolean getBooleanValue(final String key, final boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    /**
     * Returns the cached value for the key; if there is none, computes it
     * and caches the result.
     *
     * @param key          The entry key to look for
     * @param computed     Computes the value if not in preferences
     *
     * @return The entry found or the computed value
     */
    public static boolean getBooleanOrCompute(final String key, final BooleanProvider computed) {
        CachePreferences pref = getInstance();
        boolean value = false;
        // containsKey is checked instead of relying on a default, so a cached false is told apart
        // from a missing entry and the provider is not called again.
        if (pref.containsKey(key)) {
            value = pref.prefs.getBoolean(key, false);
        } else {
            value = computed.get();
            // Stored so that later calls skip the provider until clearAll. The provider runs
            // outside the lock; only the check and the put are synchronized.
            pref.putBooleanValue(key, value);
        }
        return value;
    }

    /**
     * Returns the cached value for the key; if there is none, computes it
     * and caches the result.
     *
     * @param key          The entry key to look for
     * @param computed     Computes the value if not in preferences
     *
     * @return The entry found or the computed value
     */
    public static int getIntOrCompute(final String key, final IntProvider computed) {
        CachePreferences pref = getInstance();
        int value = 0;
        // As in getBooleanOrCompute, a cached 0 counts as present. The fallback 0 passed to getInt
        // is therefore never returned for a missing key.
        if (pref.containsKey(key)) {
            value = pref.prefs.getInt(key, 0);
        } else {
            value = computed.get();
            pref.putIntValue(key, value);
        }
        return value;
    }

    /**
     * Returns the entry stored in preferences as {@code int} but if such entry
     * is not available, we use default value set by parameter.
     *
     * @param key          The entry key to look for
     * @param defaultValue Default value to be used if no entry is found
     *
     * @return The entry found or default value
     */
    public synchronized int getIntValue(final String key, final int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    /**
     * Returns the entry stored in preferences as {@code long} but if such entry
     * is not available, we use default value set by parameter.
     *
     * @param key          The entry key to look for
     * @param defaultValue Default value to be used if no entry is found
     *
     * @return The entry found or default value
     */
    public synchronized long getLongValue(final String key, final long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    /**
     * Returns the entry stored in preferences as {@code float} but if such entry
     * is not available, we use default value set by parameter.
     *
     * @param key          The entry key to look for
     * @param defaultValue Default value to be used if no entry is found
     *
     * @return The entry found or default value
     */
    public synchronized float getFloatValue(final String key, final float defaultValue) {
        return this.prefs.getFloat(key, defaultValue);
    }

    /**
     * Returns the entry stored in preferences as {@code double} but if such
     * entry is not available, we use default value set by parameter.
     *
     * @param key          The entry key to look for
     * @param defaultValue Default value to be used if no entry is found
     *
     * @return The entry found or default value
     */
    public synchronized double getDoubleValue(final String key,
                                              final double defaultValue) {
        // Doubles are held as floats, so values come back with float precision only. For example,
        // 0.1 is returned as 0.10000000149011612. This reads the same slot that putDoubleValue and
        // putFloatValue write.
        return this.prefs.getFloat(key, (float) defaultValue);
    }

    /**
     * Saves a new entry (in form of {@link java.lang.String}) into preferences.
     *
     * @param key   Key of the entry to be stored
     * @param value Value of the entry to be stored
     */
    public synchronized void putStringValue(final String key, final String value) {
        // apply updates memory at once, so a following get sees the new value. Persisting happens
        // later.
        final Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Saves a new entry (in form of {@code boolean}) into preferences.
     *
     * @param key   Key of the entry to be stored
     * @param value Value of the entry to be stored
     */
    public synchronized void putBooleanValue(final String key, final boolean value) {
        final Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Saves a new entry (in form of {@code int}) into preferences.
     *
     * @param key   Key of the entry to be stored
     * @param value Value of the entry to be stored
     */
    public synchronized void putIntValue(final String key, final int value) {
        final Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Saves a new entry (in form of {@code long}) into preferences.
     *
     * @param key   Key of the entry to be stored
     * @param value Value of the entry to be stored
     */
    public synchronized void putLongValue(final String key, final long value) {
        final Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Saves a new entry (in form of {@code float}) into preferences.
     *
     * @param key   Key of the entry to be stored
     * @param value Value of the entry to be stored
     */
    public synchronized void putFloatValue(final String key, final float value) {
        final Editor editor = this.prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Saves a new entry (a {@code double}, stored as {@code float}) into preferences.
     *
     * @param key   Key of the entry to be stored
     * @param value Value of the entry to be stored
     */
    public synchronized void putDoubleValue(final String key, final double value) {
        final Editor editor = this.prefs.edit();
        // The narrowing cast keeps about seven significant digits and turns values beyond float
        // range into infinity.
        editor.putFloat(key, (float) value);
        editor.apply();
    }
}
