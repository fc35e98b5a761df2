package com.pritelor.proxy.registration.response

import com.google.gson.annotations.SerializedName

/**
 * Item model for registration data returned in the GET calls to Proxy.
 */
class RegistrationItem {

    /**
     * Gson sets these by reflection. A key absent from the JSON leaves the empty-string default,
     * but an explicit JSON null replaces it.
     */
    @SerializedName("object_id")
    val objectId = ""

    @SerializedName("type")
    private val type: String? = null

    @SerializedName("subtype")
    private val subtype: String? = null

    @SerializedName("status")
    val status = ""

    @SerializedName("timestamp")
    val timestamp: String? = null

}
