package com.pritelor.contactme.presenter

import com.pritelor.contactme.intent.ContactMeIntent
import com.pritelor.contactme3.ContactMeAction
import com.pritelor.contactme3.ContactMeState
import com.pritelor.mvi.presenter.MviPresenter

/**
 * Used to handle Intent actions.
 */
abstract class BaseContactMePresenter : MviPresenter<ContactMeIntent, ContactMeState, ContactMeAction>() {

}
