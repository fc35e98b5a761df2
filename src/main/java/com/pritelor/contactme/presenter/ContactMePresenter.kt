/*
 * Turns contact-me intents into streams of actions. mapIntent sends the opening ShowView to a
 * single RequestStart. It sends a submission to a repository call whose results become
 * RequestComplete actions, after an initial Reset. Successful submissions also record a key in the
 * "contactRequests" string set of the preference store, the set ContactMeSection reads to pick its
 * button label. Protected open factories let subclasses swap the initial state, the initial intent
 * and the repository provider.
 */
package com.pritelor.contactme.presenter

import com.pritelor.contactme.ContactMeResult
import com.pritelor.contactme.di.ContactMeRepositoryProvider
import com.pritelor.contactme2.ContactMeViewEffect
import com.pritelor.contactme.intent.ContactMeIntent
import com.pritelor.contactme3.ContactMeAction
import com.pritelor.contactme3.ContactMeState
import com.pritelor.core.product.DeviceInfo2
import com.selbero.azimov.interfaces.PreferenceStore
import io.reactivex.Observable

/**
 * Presenter for contact me
 */
open class ContactMePresenter(private val contactMeProvider: ContactMeRepositoryProvider) : BaseContactMePresenter() {

    /**
     * Built once, when the presenter is constructed; submitContactMe writes the sent-request set
     * here.
     */
    private val store: PreferenceStore = DeviceInfo2().preferences

    /**
     * @inheritDocs
     */
    override val initialState: ContactMeState get() {
        // This is a getter, so each read builds a fresh state through the overridable factory.
        return createInitialState()
    }

    protected open fun createInitialState(): ContactMeState {
        return ContactMeState(
                null,
                null,
                ContactMeViewEffect.Idle
        )
    }


    /**
     * @inheritDocs
     */
    override val initialIntent: ContactMeIntent get() {
        return createInitialIntent()
    }

    protected open fun createInitialIntent(): ContactMeIntent {
        return ContactMeIntent.ShowView()
    }

    protected open fun getContactMeProvider(): ContactMeRepositoryProvider {
        return contactMeProvider
    }


    /**
     * @inheritDocs
     */
    override fun mapIntent(intent: ContactMeIntent): Observable<ContactMeAction> {
        // The when is used as an expression over a sealed type, so a new intent subclass will not
        // compile until it gets a branch here.
        return when (intent) {
            is ContactMeIntent.ShowView -> {
                showView(intent)
            }
            is ContactMeIntent.SubmitContactMe -> {
                submitContactMe(intent)
            }


        }
    }

    /**
     * This emits Reset (which shows the loading overlay) first, then one RequestComplete for each repository result.
     */
    protected open fun submitContactMe(intent: ContactMeIntent.SubmitContactMe): Observable<ContactMeAction> {

        // Calls go through getContactMeProvider rather than the field, so an override takes
        // effect. The key is the subtype followed by objId: subtype "booth" with objId "42" gives
        // "booth42", and a null part is written as "null".
        return getContactMeProvider().getRepository()
                .submit(intent.objId, intent.subtype, intent.contactMeReason)
                .map<ContactMeAction> { result: ContactMeResult ->

                    // Set this to preferences so that we can compare later for
                    // "contact me already" check.
                    val subtypeId = "" + intent.subtype + intent.objId

                    // Only a successful result touches the store. An existing set gets the key
                    // added; otherwise a new one-element set is stored.
                    if (!result.success) {
                        // nothing was sent, so nothing is remembered
                    } else if (store.hasKey("contactRequests")) {
                        val contactRequests = store.getStringSet("contactRequests", null)
                        contactRequests?.add(subtypeId)
                    } else {
                        store.putStringSet("contactRequests", HashSet(listOf(subtypeId)))
                    }
                    if (result.success) {
                        ContactMeAction.RequestComplete(true, "approved")
                    } else {
                        ContactMeAction.RequestComplete(false, "approved")
                    }
                }.startWith(ContactMeAction.Reset())
    }


    /**
     * Map the show view action.
     */
    protected open fun showView(intent: ContactMeIntent.ShowView): Observable<ContactMeAction> {


        // Emits one RequestStart and completes at once on each subscription, with no repository
        // call.
        return Observable.create<ContactMeAction> {
            it.onNext(ContactMeAction.RequestStart())
            it.onComplete()
        }
    }
}
