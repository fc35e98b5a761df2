/*
 * Loads recommendation matches from the proxy recommendations endpoint for the match loader
 * framework. loadMatches sends a GET with SSO credentials and the first requested type and
 * subtype. The callback from createCallback parses the JSON reply and maps each item through
 * parseMatch, then reports the resulting entries or an error. parseMatch converts the proxy's
 * object id into a local serial by type and drops items it cannot convert. Persisting a match is
 * not supported and always returns an error.
 */
package com.pritelor.proxy2

import android.util.Log
import com.pritelor.core.product.DeviceInfo2
import com.pritelor.library.feature.recommendations.RecommendationObjectType
import com.pritelor.library.feature.matchloader.MatchEntry
import com.pritelor.library.feature.matchloader.MatchEntryImpl
import com.pritelor.library.feature.matchloader.MatchLoader
import com.pritelor.library.feature.recommendations.core.data.loader.RecommendationPersistingNotSupportedException
import com.pritelor.app.AlertLauncher
import com.pritelor.proxy.ApiEndpoint
import com.pritelor.proxy.ProxyException
import com.pritelor.proxy.ProxyRequestBuilder
import com.pritelor.proxy.config.AppSettings
import com.pritelor.proxy2.ProxyRecommendationsResponse.ResponseData.RecommendationItem
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.selbero.azimov.interfaces.DatabaseUpdateCallback
import com.selbero.azimov.model2.Attendee2
import com.selbero.azimov.model2.Event2
import com.selbero.azimov.model2.EventType
import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.SyncUserPrefs
import io.reactivex.Completable

open class ProxyRecommendationsApi : MatchLoader<RecommendationItem> {

  companion object {
    val TAG: String = ProxyRecommendationsApi::class.java.simpleName
  }

  override fun isAvailable(list: List<RecommendationObjectType>?): Boolean {
    // The type "a" with subtype "a" marks the attendee recommendation, which is excluded when
    // recommendations are shown without login.
    val defaultAttendeeRecommendation = RecommendationObjectType("a", "a")
    // Parsed as (loggedIn || (withoutLoginEnabled && list lacks the attendee type)) && the first
    // entry has a non-blank type and subtype. Example: logged out, setting on, list [("e","x")]
    // gives true. The same list with ("a","a") added gives false. A null list always gives false.
    return ((AttendeeApi.getInstance().isLoggedIn() || AppSettings().recommendationsWithoutLoginEnabled() && list?.contains(defaultAttendeeRecommendation) == false)
            && (list?.isNotEmpty() == true && list[0].type.isNotBlank() && list[0].subtype?.isNotBlank() == true))
  }

  override fun buildRequest(recommendationObjectTypes: List<RecommendationObjectType>?): ApiRequest {
    val appSettings = AppSettings()
    val requestBuilder = ProxyRequestBuilder(appSettings, DeviceInfo2())
    val params = HashMap<String, Any>().also {
      it["sso_id"] = getSsoId()
      it["sso_token"] = getSsoToken()
      // Only the first type is sent. A null or empty list sends just the SSO parameters.
      if (recommendationObjectTypes != null && recommendationObjectTypes.size > 0) {
        it["type"] = recommendationObjectTypes[0].type
        // A null subtype is sent as an empty string.
        it["subtype"] = recommendationObjectTypes[0].subtype ?: ""
      }
    }
    return requestBuilder.createRequest(ApiEndpoint.RECOMMENDATIONS)
        .useGet()
        .setParams(params)
  }

  override fun loadMatches(list: List<RecommendationObjectType>?, callback: MatchLoader.MatchLoadCallback) {
    // A null list reports an error at once and sends no request.
    if (list == null) {
      Log.d(TAG, "recommendationObjectTypes are null")
      callback.onError("recommendationObjectTypes are null")
      return
    }
    try {
      buildRequest(list)
          .setListener(createCallback(callback))
          .execute()
    } catch (e: ProxyException) {
      // If building or starting the request throws ProxyException, a generic alert is shown and
      // the error is reported through the callback.
      AlertLauncher().showAlert()
      callback.onError(e.message)
    }
  }

  /**
   * Example: type "e" with objectId "123" becomes the serial from Event2.findSerial("123"). An
   * unknown type gives an empty serial and the item is dropped.
   */
  override fun parseMatch(proxyReco: RecommendationItem): MatchEntry? {
    val recommendationObjectType = RecommendationObjectType(proxyReco.type, proxyReco.subtype)
    val serial = encodeSerial(proxyReco.objectId, recommendationObjectType)
    return if (serial.isNotEmpty() && "invalid" != recommendationObjectType.type) {
      MatchEntryImpl(
        serial,
        recommendationObjectType,
        getConnectionSource(proxyReco.objectId, recommendationObjectType),
        proxyReco.phrase,
        null
      )
    } else null
  }

  protected open fun createCallback(callback: MatchLoader.MatchLoadCallback) = object : DatabaseUpdateCallback {
    override fun onStringReady(success: Boolean, result: String?, cached: Boolean) {
      // Malformed JSON yields a null response, which falls through to onError with a null message.
      val response = try {
        Gson().fromJson(result, ProxyRecommendationsResponse::class.java)
      } catch (e: JsonSyntaxException) {
        Log.d(TAG, "Error when deserializing proxy recommendations response: $e")
        null
      }
      // Success needs the success flag, a non-null body, no error_code and a recommendations list.
      // mapNotNull drops items parseMatch rejects, so an empty list can still be reported as
      // success.
      if (success && result != null && response?.errorCode == null) {
        response?.data?.recommendations?.let {
          val recommendations = it.mapNotNull { item ->
            parseMatch(item)
          }
          callback.onSuccess(recommendations)
          // Returning here keeps onError from also being called after onSuccess.
          return
        }
      }
      if (response?.errorCode != null) {
        Log.d(TAG, "Error ${response.errorCode} returned from the proxy server: ${response.msg}")
      }
      // Every other case, such as a missing data block or an error_code, reports the server's msg,
      // which may be null.
      callback.onError(response?.msg ?: null)
    }
  }

  /**
   * When logged out, both id and token are sent as "not_logged_in". A request can still go out
   * this way when recommendations without login are enabled.
   */
  protected open fun getSsoId(): String {
    return if (AttendeeApi.getInstance().isLoggedIn()) {
      SyncUserPrefs.getExternalUserId()
    } else {
      "not_logged_in"
    }
  }

  protected open fun getSsoToken(): String {
    return if (AttendeeApi.getInstance().isLoggedIn()) {
      SyncUserPrefs.getExternalToken()
    } else {
      "not_logged_in"
    }
  }

  /**
   * Only types "a", "e" and "et" map to local serials, and any other type gives an empty string.
   */
  protected open fun encodeSerial(originalSerial: String, recommendationObjectType: RecommendationObjectType): String {
    return when (recommendationObjectType.type) {
      "a" -> Attendee2.findSerial(originalSerial).toString()
      "e" -> Event2.findSerial(originalSerial).toString()
      "et" -> EventType.findSerial(originalSerial).toString()
      else -> ""
    }
  }

  override fun persistMatch(recommendation: MatchEntry, ratingUpdate: Boolean): Completable = Completable.error(RecommendationPersistingNotSupportedException())

  /**
   * Every match gets the source "connection" unless a subclass overrides this.
   */
  protected open fun getConnectionSource(originalSerial: String, recommendationObjectType: RecommendationObjectType) = "connection"
}
