/*
 * Sends one PUT that either registers the current item or cancels it, depending on the inherited
 * registered flag, and turns the reply into a RegistrationResult plus a toast. buildBody
 * serializes the user id, token and item fields, getUrl picks the register or cancel path, and
 * prepareConnection adds auth headers. parseResult reads the server's status. When no usable
 * status comes back, it falls back to currentStatus, which reports the state as it was before the
 * call. applyResult then stores the outcome, treating a waitlisted reply as registered and posting
 * a reminder for it.
 */
package com.pritelor.proxy.registration

import com.pritelor.core.bridge.CoreBridge
import com.pritelor.core.product.AppInfoProvider
import com.pritelor.core.product.DeviceInfo2
import com.pritelor.core.product.Product
import com.pritelor.proxy.ApiEndpoint
import com.pritelor.proxy.ProxyRequestBuilder
import com.pritelor.proxy.config.AppSettings
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.BaseRegistrationResponse
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.selbero.azimov.model2.Event2
import com.selbero.azimov.data.favorites.ReminderEvent
import com.selbero.azimov.services.BaseDownloader
import com.selbero.azimov.services.RegistrationStates
import com.selbero.azimov.services.RegistrationTask
import com.selbero.azimov.services.RegistrationTask.RegistrationResult
import com.selbero.azimov.services.SyncUserPrefs
import com.selbero.azimov.util.Logger
import com.selbero.azimov.util.feedback.MessageFactory
import com.selbero.azimov.util.feedback.ToastBuilder
import java.io.IOException
import java.net.HttpURLConnection
import java.util.UUID

/**
 * Sends a PUT that registers for the item or cancels its registration. It shows a toast for the
 * outcome and returns the resulting status.
 */
open class EventRegistrationRequest(private val config: AppSettings = AppSettings(), private val prefsHelper: DeviceInfo2 = DeviceInfo2()) : RegistrationTask() {

  private val tag: String = EventRegistrationRequest::class.java.simpleName
  /**
   * Built from the same config and prefsHelper as the rest of the request, and used for both the
   * URL and the auth headers.
   */
  private val requestFactory = ProxyRequestBuilder(config, prefsHelper)

  // Nothing to do once the registration has finished
  override fun onComplete(success: Boolean) {}

  override fun getMethodName() = BaseDownloader.HttpMethod.PUT.name

  /**
   * originalSerial and item are inherited from RegistrationTask, and the user id and token come
   * from the overridable getters below.
   */
  override fun buildBody(): String? {
    val userId = getUserId()
    val token = getUserToken()
    val requestData = ProxyRegistrationRequest.ProxyRegistrationData(
        originalSerial,
        item.shortType,
        item.detailsDisplayType
    )
    val requestBody = ProxyRegistrationRequest(userId, token, requestData)
    // Stays null if Gson throws JsonIOException, in which case the method returns null instead of
    // a body.
    var body: String? = null
    val gson = Gson()
    try {
      body = gson.toJson(requestBody)
    } catch (e: JsonIOException) {
      Logger.debug(tag, "onWrite: $e")
    }
    return body
  }

  override fun getUrl(): String {
    // When already registered, the same request cancels. A missing pid becomes an empty path
    // segment.
    val action = if (registered) "cancel" else "register"
    val pid = Product.getInstance().getComponent(AppInfoProvider::class.java).snapshot.eventId ?: ""
    return requestFactory.buildPathUrl(ApiEndpoint.REGISTRATIONS, pid, action)
  }

  override fun prepareConnection(conn: HttpURLConnection): Boolean {
    val uuid = UUID.randomUUID()
    // Each connection gets a fresh random UUID, which is passed with cacheKey to buildAuthHeaders.
    // Every returned entry becomes a request header.
    val set: Set<Map.Entry<String, String>> = requestFactory.buildAuthHeaders(uuid.toString(), cacheKey).entries
    for (entry: Map.Entry<String, String> in set) {
      conn.setRequestProperty(entry.key, entry.value)
    }
    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
    return false
  }

  override fun buildResult(connection: HttpURLConnection?): RegistrationResult {
    // Without a connection the base class decides the result; otherwise the reply is parsed here.
    return connection?.let { parseResult(it) } ?: super.buildResult(connection)
  }

  /**
   * Example: not registered, errorCode 0, status "Waitlisted" gives RegistrationResult(true,
   * PENDING) and the waitlisted toast. Example: errorCode 404 gives the configured message for key
   * "404", or the server's msg if that is empty. The result stays null, so currentStatus is
   * returned.
   */
  override fun parseResult(conn: HttpURLConnection): RegistrationResult {
    val response = parseResponse(conn)

    var result: RegistrationResult? = null
    var message: String? = null
    if (response != null) {
      // Any non-zero errorCode counts as failure, whatever the data block holds.
      if (response.errorCode != 0) {
        Logger.debug(tag, "handleOnRead: registrations call failed with errorcode: " + response.errorCode + ",msg: " + response.msg)
        message = config.errorMessages()?.optString(response.errorCode.toString())
        if (message.isNullOrEmpty()) {
          message = response.msg
        }
      } else if (!registered) {
        val status = when (response.data?.status) {
          "Waitlisted" -> RegistrationStates.RegistrationStatus.PENDING
          "Registered" -> RegistrationStates.RegistrationStatus.REGISTERED
          else -> null
        }
        if (status != null) {
          result = RegistrationTask.RegistrationResult(true, status)
          message = if (status == RegistrationStates.RegistrationStatus.REGISTERED) {
            config.registeredMessage()
          } else {
            config.waitlistedMessage()
          }
        }
      } else {
        // A cancel call succeeds only when the status is exactly "Cancelled".
        if (response.data?.status == "Cancelled") {
          result = RegistrationTask.RegistrationResult(false, RegistrationStates.RegistrationStatus.UNREGISTERED)
          message = config.cancelledMessage()
        }
      }
    }

    // The generic failure text is used only when there is neither a result nor a message, so a
    // server or configured error text takes priority.
    if (result == null) {
      if (message.isNullOrBlank()) {
        message = getFailureMessage()
      }
    }

    // A blank message shows no toast, including on success when the configured success message is
    // blank.
    if (!message.isNullOrBlank()) {
      MessageFactory.createToast()
          .setText(message)
          .setDuration(ToastBuilder.ToastDuration.LONG)
          .show()
    }
    return result ?: currentStatus()
  }

  protected open fun getFailureMessage(): String {
    return config.registrationFailureMessage()
  }

  open fun getUserId(): String {
    return SyncUserPrefs.getExternalUserId()
  }

  open fun getUserToken(): String {
    return SyncUserPrefs.getExternalToken()
  }

  /**
   * Returns null when reading the body throws IOException or the JSON is malformed. Gson also
   * yields null for an empty body, so callers must handle a null response.
   */
  protected fun parseResponse(conn: HttpURLConnection): BaseRegistrationResponse? {
    var response: BaseRegistrationResponse? = null
    try {
      val responseString = readBody(conn)
      response = Gson().fromJson(responseString, BaseRegistrationResponse::class.java)
    } catch (e: IOException) {
      Logger.debug(tag, "handleOnRead: $e")
    } catch (e: JsonSyntaxException) {
      Logger.debug(tag, "handleOnRead: $e")
    }
    return response
  }

  /**
   * Reports the state before this request. When not registered, it returns UNREGISTERED. When
   * registered, an item whose storedValue is 2 returns PENDING, and any other value returns
   * REGISTERED.
   */
  protected fun currentStatus(): RegistrationResult {
    return if (!registered) {
      RegistrationTask.RegistrationResult(
        false,
        RegistrationStates.RegistrationStatus.UNREGISTERED
      )
    } else {
      val favObject = item
      val status = if (favObject.storedValue == 2) {
        RegistrationStates.RegistrationStatus.PENDING
      } else {
        RegistrationStates.RegistrationStatus.REGISTERED
      }
      RegistrationTask.RegistrationResult(true, status)
    }
  }

  /**
   * A PENDING result is stored through the base class as REGISTERED, and then a ReminderEvent for
   * the item is posted with the value 2. A REGISTERED status holder is also logged. Every other
   * result is passed through unchanged.
   */
  override fun applyResult(result: RegistrationResult) {
    if (result.status == RegistrationStates.RegistrationStatus.PENDING) {
      super.applyResult(
          RegistrationTask.RegistrationResult(
              true,
              RegistrationStates.RegistrationStatus.REGISTERED
          )
      )
      CoreBridge().post(ReminderEvent<Event2>(null, item, 2), 2, null)
      com.selbero.azimov.model2.logging.Logger.post(RegistrationStates.StatusHolder(RegistrationStates.RegistrationStatus.REGISTERED))
    } else {
      super.applyResult(result)
    }
  }
}
