/*
 * Gives any class that supplies a SharedPreferences a full set of typed read and write helpers as
 * default methods. A few base methods call the SharedPreferences directly; every other method
 * delegates through them, some over two or three steps, so overriding a base method changes all
 * its aliases too. Each write opens its own editor and ends with apply(), so it lands in memory at
 * once and reaches disk in the background, and several puts in a row are separate edits.
 */
package com.selbero.azimov.interfaces;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * A key-value store of preferences. The short names work on {@link #getPreferences()} unless an
 * implementation stores its values elsewhere; the {@code ...Value} names and the remaining
 * helpers hand on to them.
 */
public interface PreferenceStore {

    /**
     * The wrapped {@link android.content.SharedPreferences}.
     */
    SharedPreferences getPreferences();

    default boolean contains(final String key) {
        return getPreferences().contains(key);
    }

    /**
     * At this level the string is read exactly as stored; an implementation may override this
     * pair, and all the string helpers below follow it.
     */
    default String getSecureString(final String key, final String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    default void putSecureString(final String key, final String value) {
        // apply() updates the in-memory values at once and writes to disk asynchronously,
        // reporting no failure.
        getPreferences().edit().putString(key, value).apply();
    }

    default long getLong(final String key, final long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    default void putLong(final String key, final long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    default int getInt(final String key, final int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    default void putInt(final String key, final int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    default boolean getBoolean(final String key, final boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    default void putBoolean(final String key, final boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    default Set<String> getStringSet(final String key, final Set<String> defaultValue) {
        // SharedPreferences requires that the returned set is not modified by the caller.
        return getPreferences().getStringSet(key, defaultValue);
    }

    default void putStringSet(final String key, final Set<String> value) {
        getPreferences().edit().putStringSet(key, value).apply();
    }

    /**
     * Removing a key that is absent leaves the store unchanged.
     */
    default void remove(final String key) {
        getPreferences().edit().remove(key).apply();
    }

    default boolean containsKey(final String key) {
        return contains(key);
    }

    default String getStringValue(final String key, final String defaultValue) {
        return getSecureString(key, defaultValue);
    }

    default void putStringValue(final String key, final String value) {
        putSecureString(key, value);
    }

    default boolean getBooleanValue(final String key, final boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    default void putBooleanValue(final String key, final boolean value) {
        putBoolean(key, value);
    }

    default int getIntValue(final String key, final int defaultValue) {
        return getInt(key, defaultValue);
    }

    default void putIntValue(final String key, final int value) {
        putInt(key, value);
    }

    default long getLongValue(final String key, final long defaultValue) {
        return getLong(key, defaultValue);
    }

    default void putLongValue(final String key, final long value) {
        putLong(key, value);
    }

    default void removeKey(final String key) {
        remove(key);
    }

    default Set<String> getStringSetValue(final String key, final Set<String> defaultValue) {
        return getStringSet(key, defaultValue);
    }

    default void putStringSetValue(final String key, final Set<String> value) {
        putStringSet(key, value);
    }

    /**
     * The chain runs hasKey, containsKey, contains, so overriding contains alone changes all
     * three.
     */
    default boolean hasKey(final String key) {
        return containsKey(key);
    }

    /**
     * Reaches getSecureString through getStringValue; put and putString likewise reach
     * putSecureString.
     */
    default String getString(final String key, final String defaultValue) {
        return getStringValue(key, defaultValue);
    }

    default String getStringOrDefault(final String key, final String defaultValue) {
        return getStringValue(key, defaultValue);
    }

    default void putString(final String key, final String value) {
        putStringValue(key, value);
    }

    default void put(final String key, final String value) {
        putStringValue(key, value);
    }
}
