/*
 * Carries the target object id, subtype and nested interest data that Gson writes under the keys
 * object_id, subtype and interest, forming the data part of the submit request. Equality covers
 * all three fields, and hashing folds them with the usual 31 multiplier, a null id or subtype
 * counting as 0.
 */
package com.pritelor.contactme.model

import com.google.gson.annotations.SerializedName

class ProxyContactMeData(
    @SerializedName("object_id") val objectId: String?,
    @SerializedName("subtype") val subtype: String?,
    @SerializedName("interest") val interestdata: ContactMeInterestData
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProxyContactMeData) return false

    if (objectId != other.objectId) return false
    if (subtype != other.subtype) return false
    if (interestdata != other.interestdata) return false

    return true
  }

  override fun hashCode(): Int {
    var result = objectId?.hashCode() ?: 0
    result = 31 * result + (subtype?.hashCode() ?: 0)
    result = 31 * result + (interestdata.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "ProxyContactMeData(objectId=$objectId, subtype=$subtype, interestdata=$interestdata)"
  }
}
