/*
 * Gson model of the proxy recommendations reply, with an optional data block holding
 * recommendations, a message and an error code. The loader treats any non-null error code as
 * failure.
 */
package com.pritelor.proxy2

import com.google.gson.annotations.SerializedName

data class ProxyRecommendationsResponse(
  @SerializedName("data") val data: ResponseData?,
  @SerializedName("msg") val msg: String?,
  @SerializedName("error_code") val errorCode: Int?
) {
  class ResponseData(
    @SerializedName("recommendations") val recommendations: List<RecommendationItem>?
  ) {
    class RecommendationItem(
      @SerializedName("object_id") val objectId: String,
      @SerializedName("type") val type: String,
      @SerializedName("subtype") val subtype: String?,
      @SerializedName("phrase") val phrase: String?
    )
  }
}
