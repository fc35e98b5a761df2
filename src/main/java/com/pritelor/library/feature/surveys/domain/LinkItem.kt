/*
 * Groups a titled survey with its submit data and its items, which have the SurveyItemDTO type
 * that SurveyTransformer.mapItem returns; equality and hashing cover all four fields.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.submit.SubmitDTO

/**
 * id is private, so outside code sees it only through equals, hashCode and toString.
 */
class LinkItem(private val id: String,
                     val title: String,
                     val submitDTO: SubmitDTO,
                     val items: List<SurveyItemDTO>) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is LinkItem
                && id == other.id
                && title == other.title
                && submitDTO == other.submitDTO
                && items == other.items
    }

    override fun hashCode(): Int {
        var r = id.hashCode()
        r = 31 * r + title.hashCode()
        r = 31 * r + submitDTO.hashCode()
        r = 31 * r + items.hashCode()
        return r
    }

    override fun toString(): String {
        return "SurveyDTO(id=$id, title=$title, submitDTO=$submitDTO, items=$items)"
    }
}
