/*
 * Supplies a sync source for meetings: getRequest builds a GET to the meetings endpoint carrying
 * the SSO id and token, getParser hands the JSON object reply to MeetingResponseParser, and
 * getResponseType declares that reply to be an object. The id and token getters are open, so a
 * subclass can change where the credentials come from without touching how the request is built.
 */
package com.pritelor.meeting.api

import com.pritelor.core.product.DeviceInfo2
import com.pritelor.app.AlertLauncher
import com.pritelor.proxy.config.AppSettings
import com.pritelor.proxy.ApiEndpoint
import com.pritelor.proxy.ProxyException
import com.pritelor.proxy.ProxyRequestBuilder
import com.selbero.azimov.Controller
import com.selbero.azimov.interfaces.SyncSource
import com.selbero.azimov.datasource.ResponseParser
import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.services.RemoteDataSync
import com.selbero.azimov.services.SyncUserPrefs

open class MeetingDataSource: SyncSource {

    override fun getRequest(): ApiRequest {
        val appSettings = AppSettings()
        val requestBuilder = ProxyRequestBuilder(appSettings, DeviceInfo2())
        val values = HashMap<String, String>()
        values["sso_id"] = getUserId()
        values["sso_token"] = getUserToken()
        var request: ApiRequest
        try {
            request = requestBuilder.createRequest(ApiEndpoint.MEETINGS)
                .useGet()
                .setParams(values)
        } catch (exception: ProxyException) {
            // If building the proxy request throws, the user sees an alert and a bare request
            // built from the app context is returned instead, so callers still receive an
            // ApiRequest.
            val alertChild = AlertLauncher()
            alertChild.showAlert()
            request = ApiRequest.create(Controller.getContext(), "")
        }
        return request
    }

    override fun getParser(): ResponseParser {
        return MeetingResponseParser()
    }

    override fun getResponseType(): RemoteDataSync.ResponseType {
        return RemoteDataSync.ResponseType.OBJECT
    }

    open fun getUserId(): String {
        return SyncUserPrefs.getExternalUserId()
    }

    open fun getUserToken(): String {
        return SyncUserPrefs.getExternalToken()
    }
}
