/*
 * Describes the core product: a fixed name, a version string read from resources, and two
 * component arrays built lazily on first read. appComponents holds app-level bundles, a few of
 * which carry a FeatureComponent besides the component. screenComponents holds screen descriptors,
 * one of which gets the SessionService looked up from product. Each array is built once, and the
 * getters keep returning that same instance. The class is open, so subclasses can override its
 * members.
 */
package com.pritelor.core

import android.content.Context
import com.pritelor.ads.AdsComponent
import com.pritelor.analytics.AnalyticsComponent
import com.pritelor.beacon.BeaconFeature
import com.pritelor.beacon.BeaconService
import com.pritelor.core.crypto.EventPreferencesManager
import com.pritelor.core.menu.BaseMenuItem
import com.pritelor.core.product.AppInfoProvider
import com.pritelor.core.product.CrashReportComponent
import com.pritelor.core.product.DeviceInfo2
import com.pritelor.core.product.Product
import com.pritelor.core.ssl.SSLPinningRegistry
import com.pritelor.core.sync.SyncManager
import com.pritelor.detail.DetailContract
import com.pritelor.detail.DetailProvider
import com.pritelor.multievent.MultiEventModule
import com.pritelor.multievent.MultiEventProvider
import com.pritelor.router.DeepLinkRouter
import com.pritelor.screen.ScreenDescriptor
import com.pritelor.screen.provider.ScreenProvider
import com.pritelor.screen.settings.ScreenSettings
import com.pritelor.screen.settings.ScreenSettingsImpl
import com.pritelor.screen.terms.TermsOfUseScreen
import com.pritelor.session.SessionInitializer
import com.pritelor.session.SessionService
import com.pritelor.session.SessionServiceImpl
import com.pritelor.ui.theming.ThemingComponent
import com.selbero.azimov.R

/**
 * context supplies resources and is passed to several components; product provides crashManager
 * and getComponent and is shared with many components.
 */
open class CoreProduct(private val context: Context, private val product: Product) : ProductDefinition {
    override val name: String = "Core"

    /**
     * Read once during construction, so the resource must resolve when CoreProduct is created, and
     * the value is not refreshed afterwards.
     */
    override val version: String = context.getString(R.string.product_version)

    /**
     * Built on the first read of appComponents, so every listed component constructor runs then
     * rather than at construction; Kotlin's default lazy is synchronized, so concurrent first
     * reads build it once.
     */
    private val _appComponents: Array<ComponentBundle<out AppInfoSource>> by lazy {
        val assets = context.resources.assets
        // The KClass is the lookup key and may differ from the instance's class, as with
        // SessionService to SessionServiceImpl and MultiEventProvider to MultiEventModule; only
        // the AppInfoProvider, SessionService and BeaconService bundles pass a third argument.
        arrayOf(
                ComponentBundle(SSLPinningRegistry::class,
                        SSLPinningRegistry(assets)),
                ComponentBundle(EventPreferencesManager::class,
                        EventPreferencesManager(context)),
                ComponentBundle(AppInfoProvider::class,
                        AppInfoProvider(context),
                        CrashReportComponent(product.crashManager)),
                ComponentBundle(MultiEventProvider::class,
                        MultiEventModule(context)),
                ComponentBundle(SessionService::class,
                        SessionServiceImpl(context, product, DeviceInfo2()),
                        SessionInitializer(context)),
                ComponentBundle(SyncManager::class, SyncManager()),
                ComponentBundle(BaseMenuItem::class, BaseMenuItem()),
                ComponentBundle(BeaconService::class,
                        BeaconService(product),
                        BeaconFeature(product)),
                ComponentBundle(DeepLinkRouter::class, DeepLinkRouter()),
                ComponentBundle(ThemingComponent::class, ThemingComponent(context, product)),
                ComponentBundle(AnalyticsComponent::class, AnalyticsComponent(product)),
                ComponentBundle(AdsComponent::class, AdsComponent())
        )
    }

    /**
     * Returns the cached array itself, so an element one caller writes into it is seen by every
     * later reader.
     */
    override val appComponents: Array<ComponentBundle<out AppInfoSource>>
        get() = _appComponents

    /**
     * Lazy so that product.getComponent(SessionService) runs on the first read of
     * screenComponents rather than while this object is being constructed.
     */
    private val _screenComponents: Array<ComponentBundle<out ScreenDescriptor>> by lazy {
        // DetailContract and ScreenSettings are keyed by a class other than the instance's own,
        // DetailProvider and ScreenSettingsImpl.
        arrayOf(
                ComponentBundle(ScreenProvider::class, ScreenProvider(product.getComponent(SessionService::class.java))),
                ComponentBundle(DetailContract::class, DetailProvider(product)),
                ComponentBundle(ScreenSettings::class, ScreenSettingsImpl()),
                ComponentBundle(TermsOfUseScreen::class, TermsOfUseScreen())
        )
    }

    override val screenComponents: Array<ComponentBundle<out ScreenDescriptor>>
        get() = _screenComponents

}
