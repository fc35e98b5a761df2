package com.pritelor.timeslot

import com.pritelor.proxy.config.AppSettings
import com.selbero.azimov.model2.Event2
import com.selbero.azimov.services.RegistrationStates

/**
 * Gives the registration status shown for an event's time slot, labelled with the proxy's
 * registration texts.
 */
class TimeSlotRepository(
    private val source: TimeSlotSource,
    private val config: AppSettings = AppSettings()
) {

    /**
     * @return the status, or null when there is no event
     */
    fun statusFor(event: Event2?): RegistrationStates.ActionStatus? {
        if (event == null) {
            return null
        }
        return RegistrationStates.ActionStatus().apply {
            when (source.storedValue(event)) {
                0 -> status = RegistrationStates.RegistrationStatus.UNREGISTERED
                2 -> {
                    status = RegistrationStates.RegistrationStatus.PENDING
                    label = config.waitlistedMessage()
                }
                else -> {
                    status = RegistrationStates.RegistrationStatus.REGISTERED
                    label = config.registeredMessage()
                }
            }
        }
    }
}
