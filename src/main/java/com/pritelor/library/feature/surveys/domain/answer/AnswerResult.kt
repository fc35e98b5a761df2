package com.pritelor.library.feature.surveys.domain.answer

/**
 * Outcome of submitting one answer; Success returns the original DTO, not the transformed answer.
 */
sealed class AnswerResult {
    /**
     * Data class representing a successful answer result.
     *
     * @property answer answer that was successfully process.
     */
    data class Success(val answer: AnswerDTO<*>) : AnswerResult()

    /**
     * Data class representing an error in the answer result.
     *
     * @property reason the reason of the error that occurred [Throwable].
     */
    data class Error(val reason: Throwable?) : AnswerResult()
}
