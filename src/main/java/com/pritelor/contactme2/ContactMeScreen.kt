/*
 * Marker for the contact-me screen; adds nothing beyond ScreenDescriptor.
 */
package com.pritelor.contactme2

import com.pritelor.screen.ScreenDescriptor

interface ContactMeScreen : ScreenDescriptor
