package com.pritelor.i.personaltime.data

import io.a.r

/**
 * Contract for reading personal time entries as PersonalTimeDTO values.
 */
interface PersonalTimeStore {
    fun getPersonalTimes() : r<PersonalTimeDTO>
}
