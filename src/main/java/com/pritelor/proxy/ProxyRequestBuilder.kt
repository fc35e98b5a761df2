/*
 * Builds signed API requests and header sets for the proxy. createRequest first makes sure a
 * cluster group is available, starting an asynchronous event query whose future
 * resolveClusterGroup later waits on. It then builds the URL from config and attaches the headers.
 * Each header set carries the request UUID, an HMAC-SHA256 signature over "uuid:eventCode", the
 * stored sync token as a bearer value, and the cluster group. clusterGroupFuture is the state
 * these steps share: loadClusterGroup sets it, and resolveClusterGroup clears it once the load has
 * been read.
 */
package com.pritelor.proxy

import android.net.Uri
import com.pritelor.core.product.AppInfoProvider
import com.pritelor.core.product.DeviceInfo2
import com.pritelor.core.product.Product
import com.pritelor.multievent.MultiEventProvider
import com.pritelor.proxy.R
import com.pritelor.proxy.config.AppSettings
import com.selbero.azimov.Controller
import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.util.Hashing
import com.selbero.azimov.util.Logger
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class ProxyRequestBuilder @JvmOverloads constructor(
    mConfig: AppSettings,
    prefsHelper: DeviceInfo2,
    private val missingClusterGroup: String = Controller.getContext().getString(R.string.cluster_group),
    private val appInfoProvider: AppInfoProvider = Product.getInstance().getComponent(AppInfoProvider::class.java)) {

  private val config: AppSettings = mConfig
  private val prefs = prefsHelper.preferences
  /**
   * Holds the pending cluster group load, or null when no load is running or the last one has
   * already been read.
   */
  private var clusterGroupFuture: Future<Boolean>? = null

  @Throws(ProxyException::class)
  fun createRequest(endpoint: ApiEndpoint): ApiRequest {
    // Start loading the cluster group when none is set yet
    if (resolveClusterGroup() == missingClusterGroup) {
      loadClusterGroup()
    }

    // This local value shadows the constructor-injected provider and reads the component from the
    // Product singleton again.
    val appInfoProvider = Product.getInstance().getComponent(AppInfoProvider::class.java)
    val eventCode = appInfoProvider.snapshot.eventCode

    val uuid = UUID.randomUUID().toString()
    val url = buildUrl(endpoint, eventCode)
    val request = ApiRequest.create(Controller.getContext(), url)
    addHeaders(request, uuid, eventCode)
    return request
  }

  private fun addHeaders(request: ApiRequest, uuid: String, eventCode: String?) {
    buildAuthHeaders(uuid, eventCode).forEach { request.addHeader(it.key, it.value) }
  }

  fun buildUrl(endpoint: ApiEndpoint, eventCode: String?): String {
    val baseUrl = config.host
    val baseApi = config.basePath
    val customEventCode = config.customEventCode

    // A non-empty custom event code in config overrides the one from app info, while a null or
    // empty one falls back to the snapshot value.
    val eventCodeToUse = if (customEventCode.isNullOrEmpty()) eventCode else customEventCode!!

    if (baseUrl.isNullOrEmpty()) {
      return ""
    }

    return Uri.parse(baseUrl).buildUpon()
        .appendPath(baseApi)
        .appendPath(endpoint.method)
        .appendPath(eventCodeToUse)
        .build().toString()
  }

  fun buildPathUrl(endpoint: ApiEndpoint, pid: String, action: String): String {
    val baseUrl = config.host
    if (baseUrl.isNullOrEmpty()) {
      return ""
    }
    // Produces host/v1/method/pid, with the action appended as an extra segment only when it is
    // not empty.
    val endpointUri= Uri.parse(baseUrl).buildUpon().appendPath("v1").appendPath(endpoint.method).appendPath(pid)
    if (action.isNotEmpty()) {
      endpointUri.appendPath(action)
    }
    return endpointUri.build().toString()
  }

  fun buildAuthHeaders(uuid: String, eventCode: String?): Map<String, String> {
    val headers = HashMap<String, String>()
    headers[HEADER_UUID] = uuid
    // The string template turns a null event code into "null", so uuid "u" with no event code is
    // signed as "u:null".
    headers[HEADER_AUTHORIZATION] = signRequest(uuid, eventCode)
    // When no token is stored, the header becomes "Bearer " with nothing after it.
    headers[HEADER_TOKEN] = "Bearer ${prefs.getString("Sync_token", "")}"
    headers[HEADER_CLUSTER_GROUP] = resolveClusterGroup()
    return headers
  }

  /**
   * Returns the cluster group from the app info. When it is still [missingClusterGroup] and a load
   * is pending, waits for that load and reads the cluster group again.
   */
  private fun resolveClusterGroup(): String {
    var clusterGroup = appInfoProvider.snapshot.clusterGroup ?: missingClusterGroup

    if (clusterGroup == missingClusterGroup) {
      clusterGroupFuture?.let {
        try {
          // get() blocks the caller until the load finishes. The finished future is then cleared so
          // a later call can start a new load.
          val loaded = it.get()
          clusterGroupFuture = null
          if (loaded) {
            clusterGroup = appInfoProvider.snapshot.clusterGroup ?: missingClusterGroup

            if (clusterGroup == missingClusterGroup) {
              // The load reported success, yet app info still has no cluster group, so the caller
              // gets an exception instead of the sentinel.
              throw ProxyException()
            }
          } else {
            throw ProxyException()
          }
        } catch (e: InterruptedException) {
          // On interruption or a failed load, the error is only logged and the sentinel is
          // returned; the future stays set, so the next call reads the same outcome again.
          Logger.error(TAG, "Error getting EB Cluster group - action was interrupted: ${e.message}")
        } catch (e: ExecutionException) {
          Logger.error(TAG, "Error getting EB Cluster group: ${e.message}")
        }
      }
    }

    return clusterGroup
  }

  private fun loadClusterGroup() {
    val syncer = Product.getInstance().getComponent(MultiEventProvider::class.java).createEventQuery()

    // The Boolean from this future tells resolveClusterGroup whether the load succeeded, and false
    // makes it throw ProxyException.
    clusterGroupFuture = syncer.observeEmpty().toFuture()
  }

  private fun signRequest(uuid: String, eventCode: String?): String {
    try {
      return Hashing.hmac(
          signingKey,
          "$uuid:$eventCode",
          HMAC_ALGORITHM)
    } catch (e: NoSuchAlgorithmException) {
      Logger.error(TAG, "Error generating HMAC key: ${e.message}")
    } catch (e: InvalidKeyException) {
      Logger.error(TAG, "Error generating HMAC key: ${e.message}")
    }

    // When signing fails, the authorization header is sent empty rather than the request being
    // aborted.
    return ""
  }

  /**
   * These header names must match the keys ContactMeRepository looks up in the map returned by
   * buildAuthHeaders.
   */
  companion object {

    private val HEADER_UUID = "X-UUID"
    private val HEADER_AUTHORIZATION = "X-EB-Authorization"
    private val HEADER_TOKEN = "X-EB-Token"
    private val HEADER_CLUSTER_GROUP = "X-EB-cluster-group"

    private val signingKey = "<EB_PROXY_HMAC_KEY>"
    private val HMAC_ALGORITHM = "HmacSHA256"

    private val TAG = ProxyRequestBuilder::class.java.simpleName
  }

}
