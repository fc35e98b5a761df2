/*
 * Exposes a PersonalTimeStore alongside the inherited AppInfoSource members.
 */
package com.pritelor.i.personaltime

import com.pritelor.core.AppInfoSource
import com.pritelor.i.personaltime.data.PersonalTimeStore

interface PersonalTimeProvider : AppInfoSource {
    val store: PersonalTimeStore
}
