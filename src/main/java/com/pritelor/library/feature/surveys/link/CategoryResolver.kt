package com.pritelor.library.feature.surveys.link

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

/**
 * Gives the categories that surveys can be linked to through an event or event type.
 */
interface CategoryResolver {

    fun getEventSessionCategories(eventId: Long): List<LinkedObjectDTO>

    fun getEventEntityCategories(eventId: Long): List<LinkedObjectDTO>

    fun getEventTypeRootCategories(eventId: Long): List<LinkedObjectDTO>
}
