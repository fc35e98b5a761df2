package com.pritelor.proxy.websurvey

import com.pritelor.surveys.ScreenKey
import com.pritelor.surveys.data.SurveyRepository

/**
 * Web survey screen whose surveys are retrieved from the proxy server
 */
open class WebSurveyProxyRepository : ScreenKey {

    /**
     * Built on first access and then reused. It is open so subclasses can supply a different
     * repository.
     */
    protected open val repository: ProxyWebSurveyRepository by lazy { ProxyWebSurveyRepository() }

    override fun getKey(): String = "/proxy_surveys"

    override fun getSurveyRepository(): SurveyRepository = repository

    override fun reset() {

    }
}
