package com.pritelor.app.proxy

import com.pritelor.config.AppConfig
import com.selbero.azimov.util.Logger
import com.pritelor.core.product.AppInfoProvider
import com.pritelor.core.product.Product
import com.selbero.azimov.Settings
import com.selbero.azimov.model2.CachePreferences
import com.selbero.azimov.model2.Event
import com.selbero.azimov.model2.GlobalPreferences
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps one auth source per event in GlobalPreferences, and caches proxy feature flags read from
 * the pid.
 */
open class ProxyAuthSourceHelper {

    /**
     * Retrieves the default auth source.
     *
     * @return           The default auth source.
     */
    protected open val defaultAuthSource: String
        get() = if (AppConfig.isEventBaseMode()) "eventbase" else "proxy"

    /**
     * Gets the authentication source for this event.
     *
     * @return      A string indicating the authentication source, or an empty string if none is stored.
     */
    open val authSource: String
        get() {
            // Build the key from the current event code
            val provider =
                Product.getInstance().getComponent(AppInfoProvider::class.java)
            // A missing snapshot value falls back to an empty code, so the lookup key becomes
            // ":::auth_source".
            var eventCode: String? = provider.snapshot.eventCode
            if (eventCode == null) {
                eventCode = ""
            }
            // With nothing stored the default applies; a null result becomes an empty string,
            // which usesProxy treats as not proxy.
            return GlobalPreferences.getInstance()
                .getStringValue(authSourceKey(eventCode), defaultAuthSource) ?: ""
        }

    /**
     * Determines if proxy settings should be used.
     *
     * @return      True if proxy settings should be used, otherwise false.
     */
    open val usesProxy: Boolean
        get() = authSource == "proxy"

    /**
     * Reads the auth source and the proxy settings from the pid's extra info and saves them.
     *
     * @param pid           The pid from which to extract values from.
     */
    open fun injectPidValues(pid: Event) {

        // Kept when extra info is null, blank or unparsable, so a source is still saved for the
        // event.
        var authSource: String = defaultAuthSource
        val extraInfo: String? = pid.getExtra()
        if (extraInfo != null && !extraInfo.isBlank()) {
            // auth_source is read before any flag, so if it is missing or not an object, the throw
            // skips every flag write and earlier cached values remain. An object without "type"
            // yields an empty source.
            try {
                // Parse extra info as Json
                val extraJson = JSONObject(extraInfo)

                // Store the auth source value.
                authSource = extraJson.getJSONObject("auth_source").optString("type", "")

                // Store various settings required by the app.
                val usesFavorites = extraJson.optBoolean("CONFIG_proxy_uses_favorites")
                // optBoolean gives false for an absent key, so a flag left out of extra info
                // overwrites a cached true.
                CachePreferences.getInstance().putBooleanValue(
                    Settings.cacheKey("CONFIG_proxy_uses_favorites", "false"),
                    usesFavorites)
                val usesRegistrations = extraJson.optBoolean("CONFIG_proxy_uses_registrations")
                CachePreferences.getInstance().putBooleanValue(
                    Settings.cacheKey("CONFIG_proxy_uses_registrations", "false"),
                    usesRegistrations)
                val usesMeetings = extraJson.optBoolean("CONFIG_proxy_uses_meetings")
                CachePreferences.getInstance().putBooleanValue(
                    Settings.cacheKey("CONFIG_proxy_uses_meetings", "false"),
                    usesMeetings)
                val usesPersonalTimes = extraJson.optBoolean("CONFIG_proxy_uses_personal_times")
                CachePreferences.getInstance().putBooleanValue(
                    Settings.cacheKey("CONFIG_proxy_uses_personal_times", "false"),
                    usesPersonalTimes)
            } catch (jsonException: JSONException) {
                // Parse errors are only logged; the save below still runs.
                Logger.debug(
                    TAG, "onInjectPidValuesIntoPrefsCache: JSONException: " +
                            jsonException.message)
            }

        }

        // Store the auth source.
        saveAuthSource(pid.getPid(), authSource)
    }

    /**
     * Saves the auth source for this event.
     *
     * @param authSource        A string indicating the authentication source.
     */
    protected open fun saveAuthSource(eventCode: String, authSource: String) {
        GlobalPreferences.getInstance()
            .putStringValue(authSourceKey(eventCode), authSource)
    }

    /**
     * Retrieves the auth source key for the given event code.
     *
     * @return      A string for use as an authentication source key.
     */
    protected open fun authSourceKey(eventCode: String): String {
        // Example: event code "abc" gives the key "abc:::auth_source".
        return "$eventCode:::auth_source"
    }

    protected companion object {
        private var TAG = "ProxyAuthSourceHelper"
    }

}
