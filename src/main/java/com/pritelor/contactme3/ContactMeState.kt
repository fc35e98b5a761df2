/*
 * Immutable contact-me screen state: send outcome (null until known), status text and the view
 * effect to show.
 */
package com.pritelor.contactme3

import com.pritelor.contactme2.ContactMeViewEffect
import com.pritelor.mvi.presenter.MviState

class ContactMeState(
  val sent: Boolean? = null,
  val contactMeStatus: String? = "",
  val viewScreen: ContactMeViewEffect
  ) : MviState {}
