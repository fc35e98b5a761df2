/*
 * Holds the outcome of one contact-me submission as a success flag.
 */
package com.pritelor.contactme

data class ContactMeResult(
    val success: Boolean
)
