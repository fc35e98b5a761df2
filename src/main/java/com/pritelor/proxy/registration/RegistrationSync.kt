/*
 * Fetches the user's registrations from the proxy server and merges them into the local event
 * favorites through the core bridge. syncRegistration sends a GET to the registrations endpoint
 * with the SSO id and token as parameters. Its callback parses the body with parseResponse and
 * turns the items into favorite entries keyed by object id with buildSyncMap. addActiveEvents then
 * adds local active entries that the server did not return, and the combined values go to
 * CoreBridge.syncFavorites. The listener gets true only when the body parses and errorCode is 0; a
 * failed call, bad JSON, a nonzero code or a ProxyException gives false.
 */
package com.pritelor.proxy.registration

import com.pritelor.core.bridge.CoreBridge
import com.selbero.azimov.util.Logger
import com.pritelor.core.product.DeviceInfo2
import com.pritelor.app.AlertLauncher
import com.pritelor.proxy.ApiEndpoint
import com.pritelor.proxy.ProxyException
import com.pritelor.proxy.ProxyRequestBuilder
import com.pritelor.proxy.config.AppSettings
import com.pritelor.proxy.registration.response.RegistrationItem
import com.pritelor.proxy.registration.response.RegistrationResponse
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.selbero.azimov.interfaces.DatabaseUpdateCallback
import com.selbero.azimov.interfaces.FinishListener
import com.selbero.azimov.model2.Event2
import com.selbero.azimov.data.favorites.EventFavoriteStore
import com.selbero.azimov.data.favorites.ReminderEvent
import com.selbero.azimov.services.SyncUserPrefs
import com.selbero.azimov.util.DateUtil
import java.util.Date

/**
 * Syncs the registrations stored on the proxy server with the local event favorites.
 */
open class RegistrationSync {

    private val TAG = RegistrationSync::class.java.simpleName

    /**
     * Sync registrations and waitlist favorites with the local data store.
     *
     * @param listener the listener to notify when finished.
     */
    @JvmOverloads
    fun syncRegistration(listener: FinishListener?, ssoId: String = SyncUserPrefs.getExternalUserId(), ssoToken: String = SyncUserPrefs.getExternalToken()) {
        val appSettings = AppSettings()
        val deviceInfo = DeviceInfo2()
        val requestBuilder = ProxyRequestBuilder(appSettings, deviceInfo)

        // The credentials default to the values stored in SyncUserPrefs when the caller omits
        // them, and are sent as query parameters of the GET.
        val map = HashMap<String, String>()
        map["sso_id"] = ssoId
        map["sso_token"] = ssoToken

        try {
            val request = requestBuilder.createRequest(ApiEndpoint.REGISTRATIONS)
                    .useGet()
                    .setParams(map)

            request.setListener(object : DatabaseUpdateCallback {
                override fun onStringReady(success: Boolean, string: String, cached: Boolean) {
                    if (success) {
                        val response = parseResponse(string)
                        // parseResponse returns null when the JSON cannot be parsed. That case and
                        // any nonzero errorCode both end the sync with false, and nothing reaches
                        // the core bridge.
                        if (response == null || response.errorCode != 0) {
                            if (response != null) {
                                Logger.debug(TAG, "GET registrations call failed with error_code=" + response.errorCode + ", msg=" + response.msg)
                            }
                            listener?.onFinish(false)
                        } else {
                            // When data or its registrations array is missing, buildSyncMap
                            // returns an empty map, so only the local active events are synced.
                            val syncFavoritesMap = buildSyncMap(response.data?.registrations)

                            // Keep active registrations that have not yet been synced to the server
                            addActiveEvents(syncFavoritesMap)

                            val coreBridge = CoreBridge()
                            // Only the map values are sent; the keys exist to stop the server
                            // entries and the local entries from being added twice.
                            coreBridge.syncFavorites(syncFavoritesMap.values.toList(), 2, null)

                            listener?.onFinish(true)
                        }
                    } else {
                        // success is false on this branch, so the listener always receives false
                        // here.
                        listener?.onFinish(success)
                    }
                }
            }).execute()

        } catch (e: ProxyException) {
            // A ProxyException thrown while the request is built or executed shows an alert and
            // reports false without reaching the callback.
            AlertLauncher().showAlert()
            listener?.onFinish(false)
        }
    }

    /**
     * Malformed JSON is logged and turned into a null result instead of an exception, and the
     * caller treats that null as a failure.
     */
    protected fun parseResponse(jsonString: String): RegistrationResponse? {
        var response: RegistrationResponse? = null
        try {
            response = Gson().fromJson(jsonString, RegistrationResponse::class.java)

        } catch (e: JsonSyntaxException) {
            Logger.debug(TAG, "parseResponse: " + e)
        }

        return response
    }

    /**
     * Entries are keyed by the server objectId, so a repeated id keeps only the last item. Status
     * matching is exact: "Waitlisted" gives 2 and "Registered" gives 1, while "registered" or any
     * other text gives 0.
     */
    protected fun buildSyncMap(registrations: Array<RegistrationItem>?): HashMap<String, ReminderEvent<Event2>> {
        val syncFavoritesMap = HashMap<String, ReminderEvent<Event2>>()

        if (registrations !== null) {
            for (item in registrations) {
                val id = Event2.findSerial(item.objectId)
                // 2 = waitlisted, 1 = registered, 0 = default
                val status = if ("Waitlisted" == item.status) 2
                else if ("Registered" == item.status) 1
                else 0

                // The date stays null when the item has no timestamp; otherwise
                // DateUtil.parseIso8601 converts the string.
                var timestamp: Date? = null
                if (item.timestamp != null) {
                    timestamp = DateUtil.parseIso8601(item.timestamp)
                }

                syncFavoritesMap.put(item.objectId, ReminderEvent(timestamp, Event2(id), status))
            }
        }

        return syncFavoritesMap
    }

    /**
     * Adds each active event with priority 1 whose originalSerial is not already a key, with no
     * timestamp and status 0. Because of the containsKey check, a server entry is never replaced
     * by a local one.
     */
    protected fun addActiveEvents(syncFavoritesMap: HashMap<String, ReminderEvent<Event2>>) {
        // Keep active registrations that have not yet been synced to the server
        for (event in EventFavoriteStore.getActiveEvents()
                .filter({ 1 == it.getPriority() && !syncFavoritesMap.containsKey(it.originalSerial) })) {
            syncFavoritesMap.put(event.originalSerial, ReminderEvent(
                    null,
                    event,
                    0))
        }
    }
}
