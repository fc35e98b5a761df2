/*
 * Lazily builds the theming objects for a product. An SSL HTTP client and the configured base URL
 * feed the remote theme service. A preferences-backed theme cache and version-hash store share one
 * DeviceInfo2 instance. ThemeRepo combines these three, and ThemeForFeatureUseCase and
 * ThemeResolver are built on top of it. Nothing is created until a lazy property is first read.
 * Subclasses may override the open properties to swap in other parts.
 */
package com.pritelor.ui.theming

import android.content.Context
import com.pritelor.core.AppInfoSource
import com.pritelor.core.product.AppInfoProvider
import com.pritelor.core.product.DeviceInfo2
import com.pritelor.core.product.Product
import com.pritelor.core.ssl.client.SslClient
import com.pritelor.ui.theming.config.ThemingConfig
import com.pritelor.ui.theming.data.ThemeRepo
import com.pritelor.ui.theming.data.local.PrefVersionHashPersistence
import com.pritelor.ui.theming.data.local.PrefsThemeCache
import com.pritelor.ui.theming.data.remote.EBThemeService
import com.pritelor.ui.theming.domain.ThemeForFeatureUseCase
import com.pritelor.ui.theming.view.ThemeResolver

open class ThemingComponent constructor(
    private val context: Context,
    private val product: Product
) : AppInfoSource {

    private val prefs = DeviceInfo2()

    /**
     * Built on first read of themeService; the AppInfoProvider is fetched from the product here
     * and again for the service.
     */
    private val okHttpClient by lazy {
        val appInfoProvider = product.getComponent(AppInfoProvider::class.java)

        SslClient.Builder()
            .withDefaults()
            .withProvider(appInfoProvider)
            .build()
    }

    private val themingConfig: ThemingConfig by lazy {
        ThemingConfig(context)
    }

    /**
     * The base URL is read once, when the service is first built, so a later settings change does
     * not reach this service instance.
     */
    protected open val themeService: EBThemeService by lazy {
        val appInfoProvider = product.getComponent(AppInfoProvider::class.java)

        EBThemeService(okHttpClient, themingConfig.baseUrl, appInfoProvider)
    }

    protected open val themeCache by lazy {
        PrefsThemeCache(prefs)
    }

    protected open val themingVersionPersistence by lazy {
        PrefVersionHashPersistence(prefs)
    }

    protected open val themeRepo: ThemeRepo by lazy {
        ThemeRepo(
            themeService = themeService,
            themeCache = themeCache,
            versionHashPersistence = themingVersionPersistence
        )
    }

    open val themeForFeatureUseCase: ThemeForFeatureUseCase by lazy {
        ThemeForFeatureUseCase(themeRepo)
    }

    private val themeResolver: ThemeResolver by lazy {
        ThemeResolver(themeForFeatureUseCase)
    }

    /**
     * Does no setup, so every object here is created only when first accessed.
     */
    override fun init() = Unit
}
