/*
 * Top-level JSON body posted to the contact endpoint, made of the SSO id and token plus the nested
 * contact data. All three fields are non-null, so equality and hashing use them directly without
 * null checks.
 */
package com.pritelor.contactme.model

import com.google.gson.annotations.SerializedName

class ProxySubmitContactMeRequest(
    @SerializedName("sso_id") val ssoId: String,
    @SerializedName("sso_token") val ssoToken: String,
    @SerializedName("data") val data: ProxyContactMeData
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProxySubmitContactMeRequest) return false

    if (ssoId != other.ssoId) return false
    if (ssoToken != other.ssoToken) return false
    if (data != other.data) return false

    return true
  }

  override fun hashCode(): Int {
    var result = ssoId.hashCode()
    result = 31 * result + ssoToken.hashCode()
    result = 31 * result + data.hashCode()
    return result
  }

  override fun toString(): String {
    return "ProxySubmitContactMeRequest(ssoId=$ssoId, ssoToken=$ssoToken, data=$data)"
  }
}
