/*
 * Holds one selectable option of a choice question; equality and hashing cover id, text and
 * externalId.
 */
package com.pritelor.library.feature.surveys.domain

class OptionDTO(val id: String,
                val text: String,
                private val externalId: String?
) {

    override fun equals(other: Any?): Boolean = this === other ||
            other is OptionDTO && id == other.id && text == other.text && externalId == other.externalId

    override fun hashCode(): Int {
        var r = id.hashCode()
        r = 31 * r + text.hashCode()
        // externalId may be null; Kotlin's nullable hashCode gives 0 then, so options without one
        // still hash.
        r = 31 * r + externalId.hashCode()
        return r
    }

    override fun toString(): String {
        return "SurveyItemOptionDTO(id=$id, text=$text, externalId=$externalId)"
    }
}
