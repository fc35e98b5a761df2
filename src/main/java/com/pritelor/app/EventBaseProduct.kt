/*
 * Extends Product with survey, attendee, web survey and contact features, then overrides factory
 * getters to pick API, sync, meeting and registration implementations. Each hook calls its super
 * method before adding its own entries, and initScreens reads back a screen it has just stored.
 * Each instance creates one AppSettings, one ProxyAuthSourceHelper and one TimeSlotRepository, and
 * the getters reach them only through open properties. A subclass that overrides a property
 * therefore changes every check that uses it. Switches are read on every call, so a choice follows
 * the settings at call time.
 */
package com.pritelor.app

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pritelor.contactme4.ContactMeFeature
import com.pritelor.proxy.sync.BaseRegistrationSync
import com.pritelor.meeting.api.MeetingDataSource
import com.pritelor.meeting.api.MeetingRowViewBuilder
import com.pritelor.meeting.personal.PersonalMeetingDataSource
import com.pritelor.app.proxy.LoginTask
import com.pritelor.app.proxy.ProxyAuthSourceHelper
import com.pritelor.proxy2.ProxyRecommendationsFeature
import com.pritelor.proxy.registration.ConditionalRegistrationSync
import com.pritelor.proxy.registration.EventRegistrationRequest
import com.pritelor.proxy.registration.RegistrationSyncFactory
import com.pritelor.proxy.registration.RegistrationSyncTask
import com.pritelor.proxy.config.AppSettings
import com.pritelor.proxy.websurvey.WebSurveyProxyRepository
import com.pritelor.app.websurvey.menu.WebSurveyMenuItem
import com.pritelor.contactme.ContactMeComponent
import com.pritelor.contactme2.ContactMeScreen
import com.pritelor.contactme2.ContactMeFeature as ContactMeScreenDescriptor
import com.pritelor.contactme2.ContactMeSection
import com.pritelor.core.menu.BaseMenuItem
import com.pritelor.core.product.Product
import com.pritelor.detail.DetailSectionProviderFactory
import com.pritelor.library.feature.attendee.component.AttendeeFeature
import com.pritelor.library.feature.recommendations.core.AttendeeFeatureKey
import com.pritelor.library.feature.recommendations.screen.FeatureComponent
import com.pritelor.library.feature.surveys.view.SurveysFeature
import com.pritelor.library.feature.attendee.screen.AttendeeScreen
import com.pritelor.library.feature.attendee.screen.AttendeeScreenKey
import com.pritelor.surveys.ScreenKey
import com.pritelor.timeslot.TimeSlotRepository
import com.pritelor.timeslot.TimeSlotSource
import com.selbero.azimov.factory.DetailFactory
import com.selbero.azimov.interfaces.MeetingListItem
import com.selbero.azimov.interfaces.SyncSource
import com.selbero.azimov.model2.Event
import com.selbero.azimov.model2.Event2
import com.selbero.azimov.model2.MeetingObject
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.services.RegistrationStates
import com.selbero.azimov.services.RegistrationTask

/**
 * Feature switches come from proxySettings; each getter below picks a specialised
 * implementation when its switch is on and otherwise defers to Product. The constructor is
 * protected, so instances come from subclasses.
 */
open class EventBaseProduct protected constructor(context: Context) : Product(context) {

    /**
     * Read only through proxySettings, so every switch check below goes through that property.
     */
    private val settings = AppSettings()
    /**
     * The helper holds no per-instance data; it reads and writes the auth source in
     * GlobalPreferences, keyed by event code.
     */
    private val authSourceHelper = ProxyAuthSourceHelper()
    /**
     * Built once with a fresh TimeSlotSource; createActionStatus uses it through personalTime.
     */
    private val personalTimeRepository = TimeSlotRepository(TimeSlotSource())

    open val proxySettings: AppSettings
        get() = settings

    override protected fun registerComponents() {
        // Super runs first, so the base registrations happen before SurveysFeature is added.
        super.registerComponents()
        registerPlugin(SurveysFeature(context, this))
    }

    override protected fun initComponents() {
        super.initComponents()
        // This key is also bound in initComponentInitializers.
        putComponent(AttendeeFeatureKey::class.java, AttendeeFeature(this))
        putComponent(BaseMenuItem::class.java, WebSurveyMenuItem())
        putComponent(ContactMeComponent::class.java, ContactMeFeature(this))
    }

    override protected fun initComponentInitializers() {
        super.initComponentInitializers()
        // Binds to the same AttendeeFeatureKey that initComponents put a component under.
        bindComponent(AttendeeFeatureKey::class.java, ProxyRecommendationsFeature())
    }

    override protected fun initScreens() {
        super.initScreens()
        putScreen(
            AttendeeScreenKey::class.java,
            AttendeeScreen(this)
        )
        // Stores the same AttendeeScreen instance under a second key; it must follow the putScreen
        // above, because the cast assumes that instance is what comes back.
        putScreen(FeatureComponent::class.java, getScreen(AttendeeScreenKey::class.java) as AttendeeScreen)
        // A WebSurveyProxyRepository is what gets stored as the screen for ScreenKey.
        putScreen(ScreenKey::class.java, WebSurveyProxyRepository())
        putScreen(
            ContactMeScreen::class.java,
            ContactMeScreenDescriptor(this)
        )
    }

    /**
     * createAttendeeApi and applyPasswordConfig both go through this property, so a subclass can substitute its
     * own helper.
     */
    open val proxyAuthHelper: ProxyAuthSourceHelper
        get() = authSourceHelper


    /**
     * Open so a subclass can supply its own repository; the registration status lookup reads it.
     */
    open val personalTime: TimeSlotRepository
        get() = personalTimeRepository

    override fun applyPasswordConfig(pid: Event) {
        super.applyPasswordConfig(pid)

        // Runs after super; the helper saves the auth source under pid.getPid() and caches the
        // four proxy flags from the pid's extra JSON.
        proxyAuthHelper.injectPidValues(pid)
    }

    override fun createAttendeeApi(): AttendeeApi {
        // Use a special provider if proxy based.
        return if (proxyAuthHelper.usesProxy) {
            // usesProxy is true only when the stored auth source equals "proxy"; with nothing
            // stored, that holds unless AppConfig.isEventBaseMode() is true.
            LoginTask()
        } else {
            super.createAttendeeApi()
        }
    }

    override fun getFavoriteSyncApi(): FavoriteSyncApi {
        // Use a special favorite sync api if needed.
        return if (proxySettings.usesFavorites() && proxySettings.usesRegistrations()) {
            ConditionalRegistrationSync()
        } else if (proxySettings.usesRegistrations()) {
            RegistrationSyncTask()
        } else if (proxySettings.usesFavorites()) {
            BaseRegistrationSync()
        } else {
            super.getFavoriteSyncApi()
        }
    }

    override fun getMeetingSource(): SyncSource? {
        // Use a special meeting source if needed.
        return if (proxySettings.usesMeetings()) {
            // Meetings take precedence, so with both switches on, PersonalMeetingDataSource is
            // never chosen.
            MeetingDataSource()
        } else if (proxySettings.usesPersonalMeetings()) {
            PersonalMeetingDataSource()
        } else {
            super.getMeetingSource()
        }
    }

    override fun getMeetingListItem(meeting: MeetingObject, activity: FragmentActivity): MeetingListItem {
        // Use a special meeting row view builder if needed.
        return if (proxySettings.usesMeetingRows()) {
            MeetingRowViewBuilder(meeting, activity)
        } else {
            super.getMeetingListItem(meeting, activity)
        }
    }

    override fun createRegistrationTask(): RegistrationTask? {
        // Use a special registration task if needed.
        return if (proxySettings.usesRegistrations()) {
            EventRegistrationRequest()
        } else {
            super.createRegistrationTask()
        }
    }

    override fun getFavoriteFactory(): DetailFactory {
        // Use a special registration factory if needed.
        return if (proxySettings.usesRegistrations()) {
            RegistrationSyncFactory()
        } else {
            super.getFavoriteFactory()
        }
    }

    override fun createActionStatus(context: Context?, event: Event2?): RegistrationStates.ActionStatus? {
        // Use registration status if needed.
        return if (proxySettings.usesRegistrations()) {
            // The status comes from the time slot repository, and the event is passed even when
            // null; context is not used on this branch.
            personalTime.statusFor(event)
        } else {
            super.createActionStatus(context, event)
        }
    }

    override protected fun registerDetailProviders(providerFactory: DetailSectionProviderFactory) {
        super.registerDetailProviders(providerFactory)

        // Registered after the base providers; each call builds a new ContactMeSection and hands
        // it data, itemMap and scope as they are.
        providerFactory.registerProvider("contact_request") { data, itemMap, scope -> ContactMeSection(
            data,
            itemMap,
            scope
        ) }
    }
}
