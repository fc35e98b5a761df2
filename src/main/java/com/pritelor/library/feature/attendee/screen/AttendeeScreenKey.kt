package com.pritelor.library.feature.attendee.screen

import com.pritelor.screen.ScreenDescriptor

/**
 * The screen of the attendee matches.
 */
interface AttendeeScreenKey : ScreenDescriptor
