/*
 * Gson model of the GET registrations response, read by RegistrationSync. errorCode is 0 unless
 * the JSON sets it, and data wraps the registration array.
 */
package com.pritelor.proxy.registration.response

import com.google.gson.annotations.SerializedName

class RegistrationResponse {

    @SerializedName("request_id")
    private val requestId: String? = null

    @SerializedName("error_code")
    val errorCode: Int = 0

    @SerializedName("msg")
    val msg: String? = null

    @SerializedName("data")
    val data: RegistrationResponseData? = null

    class RegistrationResponseData {

        @SerializedName("registrations")
        val registrations: Array<RegistrationItem>? = null
    }
}
