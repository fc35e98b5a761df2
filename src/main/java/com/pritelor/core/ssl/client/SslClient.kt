package com.pritelor.core.ssl.client

import com.pritelor.core.product.AppInfoProvider
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Builds the HTTP clients of the app's services.
 */
object SslClient {

    class Builder {

        private val builder = OkHttpClient.Builder()

        /**
         * Timeouts for connecting, reading and writing.
         */
        fun withDefaults(): Builder {
            builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
            return this
        }

        /**
         * Every request names the app, its version and the device in its User-Agent.
         */
        fun withProvider(provider: AppInfoProvider): Builder {
            builder.addInterceptor { chain ->
                val info = provider.snapshot
                val userAgent = "${info.appCode}/${info.appVersion} (Android ${info.osVersion}; ${info.model})"
                chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
            }
            return this
        }

        fun build(): OkHttpClient = builder.build()
    }
}
