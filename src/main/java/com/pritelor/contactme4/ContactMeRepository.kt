/*
 * Sends a contact request to the proxy and reduces the outcome to a boolean ContactMeResult.
 * contactMe builds the body from its arguments and the stored SSO credentials. It then gets signed
 * headers from ProxyRequestBuilder using a fresh UUID and the stored pid, and posts through a
 * Retrofit client built once per repository.
 */
package com.pritelor.contactme4

import com.pritelor.contactme.ContactMeResult
import com.pritelor.contactme.service.ContactMeService
import com.pritelor.core.product.DeviceInfo2
import com.pritelor.proxy.R
import com.pritelor.proxy.config.AppSettings
import com.pritelor.contactme.model.ContactMeInterestData
import com.pritelor.contactme.model.ProxyContactMeData
import com.pritelor.contactme.model.ProxySubmitContactMeRequest
import com.pritelor.proxy.ProxyRequestBuilder
import com.selbero.azimov.Controller
import com.selbero.azimov.model2.StorageUtils
import com.selbero.azimov.services.SyncUserPrefs
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID

class ContactMeRepository : ContactMeService {

  companion object {
    private val TAG = ProxyRequestBuilder::class.java.simpleName
  }

  /**
   * The Retrofit base URL is read from this config once, when the repository is constructed, so
   * later changes to the host are not seen by this instance.
   */
  private val config: AppSettings = AppSettings()
  private val prefsHelper: DeviceInfo2 = DeviceInfo2()
  private val proxyRequestBuilder = ProxyRequestBuilder(
      mConfig = config,
      prefsHelper = prefsHelper)

  private val retrofit = Retrofit.Builder()
      .baseUrl(config.host)
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build()

  override fun contactMe(objId: String?, subtype: String?, contactMeReason: String?): Observable<ContactMeResult> {
    val interestData = ContactMeInterestData(contactMeReason)
    // A null id or subtype is sent as an empty string, while a null reason stays null inside the
    // interest data.
    val data = ProxyContactMeData(objId ?: "", subtype ?: "", interestData)
    val ssoId = SyncUserPrefs.getExternalUserId() ?: ""
    val ssoToken = SyncUserPrefs.getExternalToken() ?: ""
    val request = ProxySubmitContactMeRequest(ssoId, ssoToken, data)

    val uuid = UUID.randomUUID().toString()
    val pid = StorageUtils.getPid()

    // The pid is passed as the event code, so the signature covers "uuid:pid", and the same uuid
    // is sent in X-UUID so the server can check it.
    val headersMap = proxyRequestBuilder.buildAuthHeaders(uuid, pid)
    val api = retrofit.create(ContactMeApi::class.java)
    return api
        .postContactMe(
            request, pid, uuid,
            headersMap["X-EB-Authorization"] ?: "",
            headersMap["X-EB-Token"] ?: "",
            headersMap["X-EB-cluster-group"] ?: Controller.getContext().getString(R.string.cluster_group))
        .map { response -> ContactMeResult(response.message == "Success") }
        .onErrorReturn { ContactMeResult(false) }
  }
}
