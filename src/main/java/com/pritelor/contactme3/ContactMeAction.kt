/*
 * Each action builds a whole new ContactMeState in reduce and ignores the previous state. A start
 * clears the screen to idle, a completion records the send result and hides loading, and a reset
 * clears the screen to a loading view.
 */
package com.pritelor.contactme3

import com.pritelor.contactme2.ContactMeViewEffect
import com.pritelor.mvi.presenter.MviPartialState

sealed class ContactMeAction : MviPartialState<ContactMeState>() {

  class RequestStart : ContactMeAction() {
    override fun reduce(previousState: ContactMeState): ContactMeState =
        ContactMeState(viewScreen = ContactMeViewEffect.Idle)
  }

  data class RequestComplete(
      val successful: Boolean,
      val contactMeStatus: String
  ) : ContactMeAction() {
    /**
     * sent and contactMeStatus come only from this result; nothing from previousState is carried
     * over.
     */
    override fun reduce(previousState: ContactMeState): ContactMeState =
        ContactMeState(
            sent = successful,
            contactMeStatus = contactMeStatus,
            viewScreen = ContactMeViewEffect.HideLoading
        )
  }

  class Reset : ContactMeAction() {
    override fun reduce(previousState: ContactMeState): ContactMeState =
        ContactMeState(viewScreen = ContactMeViewEffect.ShowLoading)
  }

}
