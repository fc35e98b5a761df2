/*
 * Loads web surveys from the proxy as a Flowable and publishes how many are not completed. Each
 * subscription sends a GET to the web-surveys endpoint with credentials from the overridable
 * getters. The JSON callback reads data.surveys through parseSurvey, emits each survey, stores the
 * check time and the unread count in the "survey_count" preferences, and pushes the count to the
 * subject exposed as observable. Failures end the stream with an error; a failed call also
 * publishes a count of 0.
 */
package com.pritelor.proxy.websurvey

import android.content.Context
import com.pritelor.core.product.DeviceInfo2
import com.pritelor.app.AlertLauncher
import com.pritelor.proxy.ApiEndpoint
import com.pritelor.proxy.ProxyException
import com.pritelor.proxy.ProxyRequestBuilder
import com.pritelor.proxy.config.AppSettings
import com.pritelor.surveys.data.Survey
import com.pritelor.surveys.data.SurveyRepository
import com.selbero.azimov.Controller
import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.services.SyncUserPrefs
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONArray
import org.json.JSONObject

/**
 * A repository to retrieve new web surveys from the proxy server
 */
open class ProxyWebSurveyRepository : SurveyRepository {

    /**
     * A BehaviorSubject replays its latest count to each new observer; before the first fetch
     * finishes it holds no value.
     */
    private val subject: BehaviorSubject<Int> = BehaviorSubject.create()
    val observable: Observable<Int> = subject

    override fun getSurveys(): Flowable<Survey> {

        // No request is made until something subscribes, and each subscription sends a new one.
        // BUFFER keeps every emitted survey queued while the subscriber is slow.
        return Flowable.create(FlowableOnSubscribe<Survey> { source ->

            val appSettings = AppSettings()
            val deviceInfo = DeviceInfo2()
            val requestBuilder = ProxyRequestBuilder(appSettings, deviceInfo)

            try {
                val map = mapOf(
                        "sso_id" to getExternalUserId(),
                        "sso_token" to getExternalToken()
                )

                requestBuilder
                        .createRequest(ApiEndpoint.WEB_SURVEYS)
                        .useGet()
                        .setParams(map)
                        .setObjectCallback (object : ApiRequest.RequestJsonObjectCallback {
                            override fun onJsonObjectReady(success: Boolean, request: ApiRequest?, jsonObject: JSONObject?) {
                                // A successful reply without data.surveys emits nothing, leaves
                                // the preferences and subject unchanged, and completes.
                                if (success && jsonObject != null){
                                    val data = jsonObject.optJSONObject("data")
                                    val surveys: JSONArray? = data?.optJSONArray("surveys")
                                    if (surveys != null) {

                                        val surveyArray = ArrayList<Survey>()
                                        for (i in 0 until surveys.length()) {
                                            val surveyObject = surveys.getJSONObject(i)
                                            val survey = parseSurvey(surveyObject)
                                            // Entries without a name or url are dropped and are
                                            // not counted as unread.
                                            if (survey != null){
                                                surveyArray.add(survey)
                                            }
                                        }

                                        // The count still runs after the subscriber cancels, so it
                                        // covers every parsed survey. For example, three surveys
                                        // with one completed give 2.
                                        var unreadCount = 0
                                        for (survey in surveyArray) {
                                            if (!source.isCancelled) {
                                                source.onNext(survey)
                                            }
                                            if (!survey.completed) {
                                                unreadCount += 1
                                            }
                                        }

                                        val preferences = Controller.getAppContext().getSharedPreferences("survey_count", Context.MODE_PRIVATE)

                                        preferences.edit().putLong("last_check", System.currentTimeMillis()).apply()
                                        preferences.edit().putInt("unreadcount", unreadCount).apply()

                                        subject.onNext(unreadCount)
                                    }
                                }else{
                                    source.onError(Exception("Failed to retrieve surveys"))
                                    // A failed call publishes 0 so that observers do not keep an
                                    // old unread count.
                                    subject.onNext(0)
                                }
                                source.onComplete()
                            }
                        })
                        .execute()

            } catch (e: ProxyException) {
                // A ProxyException shows an alert and errors the stream without updating the
                // subject or the preferences.
                AlertLauncher().showAlert()
                source.onError(ProxyException("Failed to retrieve surveys"))
            }

        }, BackpressureStrategy.BUFFER)

    }

    /**
     * optString returns an empty string for missing keys, so a survey lacking a name or url
     * becomes null. It counts as completed only when status is exactly "completed".
     */
    private fun parseSurvey(jsonObject: JSONObject): Survey? {

        val title = jsonObject.optString("name")
        val status = jsonObject.optString("status")
        val link = jsonObject.optString("url")

        if (title.isNotEmpty() && link.isNotEmpty()) {
            return Survey(title, status == "completed", link)
        }
        return null
    }

    /**
     * Wrapper for SyncUserPrefs.getExternalUserId().
     *
     * @return SyncUserPrefs.getExternalUserId()
     */
    open fun getExternalUserId(): String {
        // Open so that a subclass can supply a different user id for getSurveys.
        return SyncUserPrefs.getExternalUserId()
    }

    /**
     * Wrapper for SyncUserPrefs.getExternalToken().
     *
     * @return SyncUserPrefs.getExternalToken()
     */
    open fun getExternalToken(): String {
        // Open so that a subclass can supply a different token for getSurveys.
        return SyncUserPrefs.getExternalToken()
    }

    companion object {

    }
}
