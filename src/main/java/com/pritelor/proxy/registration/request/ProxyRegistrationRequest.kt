/*
 * Gson body for a registration request to the proxy: the SSO credentials plus a data block with
 * object id, type, subtype and an optional timestamp. @field:SerializedName puts the snake_case
 * names on the backing fields, where Gson reads them.
 */
package com.pritelor.proxy.registration.request

import com.google.gson.annotations.SerializedName

data class ProxyRegistrationRequest(@field:SerializedName("sso_id")
                                    val sso_id: String,

                                    @field:SerializedName("sso_token")
                                    val sso_token: String,

                                    @field:SerializedName("data")
                                    val data: ProxyRegistrationData) {

    /**
     * timestamp defaults to null, and a default Gson instance leaves null fields out of the JSON.
     */
    class ProxyRegistrationData(@field:SerializedName("object_id")
                                val objectId: String,
                                @field:SerializedName("type")
                                val type: String,
                                @field:SerializedName("subtype")
                                val subtype: String,
                                @field:SerializedName("timestamp")
                                val timestamp: String? = null)
}
