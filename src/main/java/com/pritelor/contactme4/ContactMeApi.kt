/*
 * Retrofit description of the contact endpoint. The request goes out as a JSON body, pid fills the
 * {pid} path segment, and the UUID, authorization, token and cluster group travel as headers. The
 * call yields an RxJava Observable of the parsed response.
 */
package com.pritelor.contactme4

import com.pritelor.contactme.model.ProxySubmitContactMeRequest
import com.pritelor.contactme.model.ProxySubmitContactMeResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ContactMeApi {

  @Headers("Content-Type: application/json; charset=utf-8")
  @POST("v1/contact_me/{pid}")
  fun postContactMe(
      @Body request: ProxySubmitContactMeRequest,
      @Path("pid") pid: String,
      @Header("X-UUID") requestUuid: String,
      @Header("X-EB-Authorization") authToken: String,
      @Header("X-EB-Token") syncToken: String,
      @Header("X-EB-cluster-group") clusterGroup: String): Observable<ProxySubmitContactMeResponse>

}
