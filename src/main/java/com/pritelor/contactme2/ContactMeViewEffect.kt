/*
 * Loading states that render compares against viewScreen; Idle leaves visibility unchanged.
 */
package com.pritelor.contactme2

sealed class ContactMeViewEffect {
    object Idle : ContactMeViewEffect()
    object HideLoading : ContactMeViewEffect()
    object ShowLoading : ContactMeViewEffect()
}
