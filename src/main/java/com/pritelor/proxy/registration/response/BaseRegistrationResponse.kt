/*
 * Gson model of a proxy response envelope that holds a single registration item under data.
 * errorCode stays 0 when the JSON omits it.
 */
package com.pritelor.proxy.registration.response

import com.google.gson.annotations.SerializedName

open class BaseRegistrationResponse {

    @SerializedName(value = "request_id")
    private val requestId: String? = null

    // error_code = 0 means success, else failure
    @SerializedName(value = "error_code")
    val errorCode: Int = 0

    @SerializedName("msg")
    val msg: String? = null

    @SerializedName(value = "data")
    val data: RegistrationItem? = null
}
