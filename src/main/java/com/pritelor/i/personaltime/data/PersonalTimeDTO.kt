/*
 * Holds one personal time entry; every field may be null.
 */
package com.pritelor.i.personaltime.data

import java.util.Date

data class PersonalTimeDTO (
    val id : String?,
    val name : String?,
    val description: String?,
    val location: String?,
    val startTime: Date?,
    val endTime: Date?
)
