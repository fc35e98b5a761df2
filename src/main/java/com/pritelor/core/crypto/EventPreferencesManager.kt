package com.pritelor.core.crypto

import android.content.Context
import com.pritelor.core.AppInfoSource
import com.selbero.azimov.interfaces.PreferenceStore

/**
 * Holds the global secure preferences and one secure preference store per event,
 * keyed by event code.
 */
class EventPreferencesManager(private val context: Context) : AppInfoSource {

    /**
     * One SecurePreference per event code, created on first request.
     */
    private val eventPreferences: MutableMap<String, SecurePreference> = mutableMapOf()

    private val globalPreferences = SecurePreference(context, "com.pritelor.core.preferences.global")

    /**
     * @return A preference module for the whole App, as opposed to a preference module per event only.
     */
    fun getGlobalPreferences(): PreferenceStore = globalPreferences

    /**
     * Return or create an event specific secure preference instance.
     *
     * @param eventCode The code of the event.
     */
    fun getEventPreferences(eventCode: String): PreferenceStore {
        // Cached so repeated calls for a code return the same instance and its lazily built
        // encryptor.
        return eventPreferences[eventCode]
                ?: SecurePreference(context ,"com.pritelor.core.preferences.$eventCode")
                        .also { eventPreferences[eventCode] = it }
    }

    /**
     * Leaves global and per-event preferences untouched.
     */
    override fun reset() {
        // NO-OP
    }

    fun clearEventPreferences(eventCode: String) {
        // Clears the event's files whether or not its store was requested in this process.
        (eventPreferences.remove(eventCode)
                ?: SecurePreference(context, "com.pritelor.core.preferences.$eventCode")).clear()
    }

    companion object
}
