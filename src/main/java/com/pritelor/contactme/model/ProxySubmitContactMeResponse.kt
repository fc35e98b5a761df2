/*
 * Response body that Gson fills from the JSON shape shown in the block comment, with a top-level
 * msg and a nested data object holding status, start time and end time. Nothing in it has a public
 * setter, so its values come only from deserialization, and only message can be read from outside.
 * Equality, hashing and toString go through both levels, with nulls hashing as 0.
 */
package com.pritelor.contactme.model

import com.google.gson.annotations.SerializedName

class ProxySubmitContactMeResponse {

  /**
   * ContactMeRepository treats the request as successful only when this equals "Success" exactly,
   * so a null or any other text counts as failure.
   */
  @SerializedName("msg")
  var message: String? = null
    private set
  /**
   * {
   * "msg": "",
   * "data": {
   * "status": "",
   * "start_time": "",
   * "end_time": ""
   * }
   * }
   */

  private var data: ProxyResponseData? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProxySubmitContactMeResponse) return false

    if (message != other.message) return false
    if (data != other.data) return false

    return true
  }

  override fun hashCode(): Int {
    var result = message?.hashCode() ?: 0
    result = 31 * result + (data?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "ProxySubmitContactMeResponse(requestSuccess=$message, data=$data)"
  }

  class ProxyResponseData {

    /**
     * Without an annotation, Gson maps this field by its own name, so it is filled only if the
     * nested data object has a "message" key.
     */
    private var message: String? = null

    @SerializedName("status")
    private var status: String? = null

    @SerializedName("start_time")
    private var startTime: String? = null

    @SerializedName("end_time")
    private var endTime: String? = null

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ProxyResponseData) return false

      if (message != other.message) return false
      if (status != other.status) return false
      if (startTime != other.startTime) return false
      if (endTime != other.endTime) return false

      return true
    }

    override fun hashCode(): Int {
      var result = message?.hashCode() ?: 0
      result = 31 * result + (status?.hashCode() ?: 0)
      result = 31 * result + (startTime?.hashCode() ?: 0)
      result = 31 * result + (endTime?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "ProxyReponseData(message=$message, contactMeStatus=$status, startTime=$startTime, endTime=$endTime)"
    }
  }

}
