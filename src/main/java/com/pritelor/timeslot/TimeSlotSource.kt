package com.pritelor.timeslot

import com.selbero.azimov.model2.Event2

/**
 * Reads the registration an event's time slot holds, as the favorites store keeps it: 0 when the
 * user is not registered, 2 when the user is on the waitlist, any other value when registered.
 */
open class TimeSlotSource {

    open fun storedValue(event: Event2): Int = event.storedValue
}
