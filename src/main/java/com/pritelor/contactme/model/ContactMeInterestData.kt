/*
 * Holds the contact reason that Gson writes under the JSON key "message", and compares and hashes
 * by that single nullable value, with a null reason hashing as 0.
 */
package com.pritelor.contactme.model

import com.google.gson.annotations.SerializedName

class ContactMeInterestData(
    @SerializedName("message") val reason: String?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ContactMeInterestData) return false

    if (reason != other.reason) return false

    return true
  }

  override fun hashCode(): Int {
    return reason?.hashCode() ?: 0
  }

  override fun toString(): String {
    return "ContactMeInterestData(contactMeReason=$reason)"
  }
}
