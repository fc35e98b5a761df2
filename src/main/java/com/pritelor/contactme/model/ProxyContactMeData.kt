package com.pritelor.contactme.model

import com.google.gson.annotations.SerializedName

/**
 * Contact-me payload. Each field is written under its SerializedName key, not its Kotlin name.
 * Equality covers all three fields.
 */
class ProxyContactMeData(
    @SerializedName("object_id") val objectType: String?,
    @SerializedName("subtype") val objectId: String?,
    @SerializedName("interest") val interestdata: ContactMeInterestData
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProxyContactMeData) return false

    if (objectType != other.objectType) return false
    if (objectId != other.objectId) return false
    if (interestdata != other.interestdata) return false

    return true
  }

  /**
   * Combines the field hashes in declaration order with factor 31. A null string counts as 0.
   */
  override fun hashCode(): Int {
    var result = objectType?.hashCode() ?: 0
    result = 31 * result + (objectId?.hashCode() ?: 0)
    result = 31 * result + (interestdata.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "ProxyContactMeData(objectId=$objectType, subtype=$objectId, interestdata=$interestdata)"
  }
}
