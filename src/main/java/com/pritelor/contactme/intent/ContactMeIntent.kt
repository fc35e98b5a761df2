package com.pritelor.contactme.intent

import com.pritelor.mvi.intent.MviIntent

/**
 * Contact Me Intent
 */
sealed class ContactMeIntent : MviIntent {
    /**
     * Intent to show the view.
     */
    class ShowView : ContactMeIntent()


    /**
     * These values pass unchanged to the repository, and subtype + objId forms the stored request
     * key.
     */
    data class SubmitContactMe(
        val objId: String?,
        val subtype: String?,
        val contactMeReason: String?
    ) : ContactMeIntent()
}
