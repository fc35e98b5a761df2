package com.selbero.azimov.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.PreferenceStore;

import java.util.Set;

/**
 * Process-wide store over the "prefsGlobal" file, exposed through PreferenceStore.
 */
public class GlobalPreferences implements PreferenceStore {

    private static GlobalPreferences instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GlobalPreferences getInstance() {
        if (instance == null) {
            instance = new GlobalPreferences();
        }
        return instance;
    }

    /**
     * Only drops the cached wrapper. Stored entries stay, and the next getInstance reopens the
     * same "prefsGlobal" file.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * The wrapped {@link android.content.SharedPreferences}.
     */
    private final SharedPreferences prefs;

    /**
     * Private constructor.
     */

    private GlobalPreferences() {
        // Needs Controller's application context to be set before first use.
        prefs = Controller.getAppContext().getSharedPreferences("prefsGlobal", Context.MODE_PRIVATE);
}

    @Override
    public synchronized SharedPreferences getPreferences() {
        // Writes made directly through the returned object do not take this class's lock.
        return prefs;
    }

    /**
     * Returns whether an entry with the specified key is available in the
     * preferences or not.
     *
     * @param key The key to be found
     *
     * @return Whether the entry exists
     */
    @Override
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
    @Override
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
    @Override
    public synchronized boolean getBooleanValue(final String key, final boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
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
    @Override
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
    @Override
    public synchronized long getLongValue(final String key, final long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    /**
     * Saves a new entry (in form of {@link java.lang.String}) into preferences.
     *
     * @param key   Key of the entry to be stored
     * @param value Value of the entry to be stored
     */
    @Override
    public synchronized void putStringValue(final String key, final String value) {
        // apply commits to memory immediately and writes to disk in the background without
        // reporting failure.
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
    @Override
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
    @Override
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
    @Override
    public synchronized void putLongValue(final String key, final long value) {
        final Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Removes the preference entry with the given key.
     *
     * @param key String
     */
    @Override
    public synchronized void removeKey(final String key) {
        // Removing a key that is not present leaves the file unchanged.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    @Override
    public Set<String> getStringSetValue(final String key, final Set<String> defaultValue) {
        // defaultValue is returned when the key is missing.
        return prefs.getStringSet(key, defaultValue);
    }

    @Override
    public void putStringSetValue(final String key, final Set<String> value) {
        final Editor editor = this.prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }
}
