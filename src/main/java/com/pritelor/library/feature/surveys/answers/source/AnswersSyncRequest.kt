/*
 * Gson model of the body posted to submit answers: the data version plus one entry per survey,
 * with its id, linked objects and answers. The fields are private, so Gson writes them out under
 * their SerializedName keys. The Gson set up in RetrofitAnswerSyncService has AnswerJsonAdapter
 * registered for Answer.
 */
package com.pritelor.library.feature.surveys.answers.source

import com.pritelor.library.feature.surveys.answer.Answer
import com.google.gson.annotations.SerializedName

internal data class AnswersSyncRequest(
    @field:[SerializedName("data_version")]
    private val dataVersion: String?,

    @field:[SerializedName("surveys")]
    private val surveys: List<Survey>
) {
    data class Survey(
        @field:[SerializedName("id")]
        private val id: String,

        @field:[SerializedName("links")]
        private val linkedObjects: List<LinkedObject>,

        @field:[SerializedName("questions")]
        private val questions: List<Answer<*>>
    ) {
        data class LinkedObject(
            @field:[SerializedName("object_id")]
            private val id: String,

            @field:[SerializedName("object_type")]
            private val type: String
        )
    }
}
