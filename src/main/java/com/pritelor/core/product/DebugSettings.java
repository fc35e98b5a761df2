/*
 * Reads and writes developer toggles in a dedicated preferences store, with one key per setting,
 * through a single lazily created instance built on the application context. Getters return the
 * stored value, or a default if the key was never written. Setters write straight through with no
 * caching, so the next getter call sees the change.
 */
package com.pritelor.core.product;

import android.content.Context;

import com.pritelor.core.util.PrefsStore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.AppUtil;

import java.util.Date;

@Deprecated
public class DebugSettings {
    private static DebugSettings instance;
    private final PrefsStore preferences;

    /**
     * Created on the first call from Controller.getAppContext(); every later call returns that
     * same object.
     */
    public static DebugSettings getInstance() {
        if (instance == null) instance = new DebugSettings(Controller.getAppContext());
        return instance;
    }

    private DebugSettings(Context context) {
        this.preferences = new PrefsStore(context, getPrefsName(), false);
    }

    public boolean isInstantSyncEnabled() {
        return preferences.getBoolean("DEBUG_ANALYTICS_INSTANT_SYNC", false);
    }

    public void setInstantSyncEnabled(boolean instantSyncEnabled) {
        preferences.putBoolean("DEBUG_ANALYTICS_INSTANT_SYNC", instantSyncEnabled);
    }

    public Date getDebugDateTime() {
        // Zero means unset, so a stored 0 and a missing key both give null. A Date at epoch 0
        // therefore cannot round-trip: setDebugDateTime writes it as 0 and it reads back as null.
        long utc = preferences.getLong("DEBUG_DATETIME", 0);
        return (utc == 0) ? null : new Date(utc);
    }

    public void setDebugDateTime(Date debugDateTime) {
        preferences.putLong("DEBUG_DATETIME", (debugDateTime == null) ? 0 : debugDateTime.getTime());
    }

    /**
     * Until the key is written, the default follows AppUtil.isDebuggable(), so a debuggable build
     * reports pinning disabled with nothing stored. An explicit setSslPinningDisabled(false)
     * overrides that default.
     */
    public boolean isSslPinningDisabled() {
        return preferences.getBoolean("DEBUG_DISABLE_SSL_PINNING", AppUtil.isDebuggable());
    }

    public void setSslPinningDisabled(boolean disableSslPinning) {
        preferences.putBoolean("DEBUG_DISABLE_SSL_PINNING", disableSslPinning);
    }

    public boolean isDebugMode() {
        return preferences.getBoolean("DEBUG_MODE", false);
    }

    public void setDebugMode(boolean debugMode) {
        preferences.putBoolean("DEBUG_MODE", debugMode);
    }

    public boolean isDebugEnabled() {
        // True whenever AppUtil.isDebuggable() is true, so setDebugMode(false) alone does not
        // turn it off.
        return isDebugMode() || AppUtil.isDebuggable();
    }

    public boolean isShowComingSoonPids() {
        return preferences.getBoolean("SHOW_COMING_SOON_PIDS", false);
    }

    public void setShowComingSoonPids(boolean showComingSoonPids) {
        preferences.putBoolean("SHOW_COMING_SOON_PIDS", showComingSoonPids);
    }

    public boolean isShowHiddenFeedback() {
        return preferences.getBoolean("DEBUG_SHOW_HIDDEN_FEEDBACK", false);
    }

    public void setShowHiddenFeedback(boolean showHiddenFeedback) {
        preferences.putBoolean("DEBUG_SHOW_HIDDEN_FEEDBACK", showHiddenFeedback);
    }

    /**
     * The name is fixed, so the constructor always opens the same store.
     */
    private String getPrefsName() {
        return "::master::";
    }
}
