/*
 * Describes a rating question: an integer answer, a labelled range from minValue to maxValue, and
 * an optional default and increment. Equality and hashing cover all nine fields.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

/**
 * default and increment may be null. When SurveyTransformer builds this item, it has already
 * clamped default into minValue..maxValue.
 */
class RatingDTO(override val id: String,
                override val title: String,
                override val answer: AnswerDTO<Int>,
                val minValue: Int,
                val minText: String,
                val maxValue: Int,
                val maxText: String,
                val default: Int?,
                val increment: Int?
) : QuestionItem<Int> {

    override fun equals(other: Any?): Boolean {
        return this === other || other is RatingDTO &&
                id == other.id &&
                title == other.title &&
                answer == other.answer &&
                minValue == other.minValue &&
                minText == other.minText &&
                maxValue == other.maxValue &&
                maxText == other.maxText &&
                default == other.default &&
                increment == other.increment
    }

    override fun hashCode(): Int {
        var r = id.hashCode()
        r = 31 * r + title.hashCode()
        r = 31 * r + answer.hashCode()
        // Int fields are added directly as their own hash; for example, a minValue of 1 adds 1
        // after the multiply.
        r = 31 * r + minValue
        r = 31 * r + minText.hashCode()
        r = 31 * r + maxValue
        r = 31 * r + maxText.hashCode()
        // A null default or increment hashes to 0 through Kotlin's nullable hashCode.
        r = 31 * r + default.hashCode()
        r = 31 * r + increment.hashCode()
        return r
    }

    override fun toString(): String {
        return "RatingQuestionItemDTO(id=$id, title=$title, answer=$answer, minValue=$minValue, minText=$minText, maxValue=$maxValue, maxText=$maxText, default=$default, increment=$increment)"
    }
}
