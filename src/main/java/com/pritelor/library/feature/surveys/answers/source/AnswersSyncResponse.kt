/*
 * Gson model of the server reply to both fetch and submit. data is the only public field: it holds
 * the new data version and the surveys, each with its submitted flag, linked objects and answers.
 * RetrofitAnswerSyncService treats a reply whose data is null as an error, and SyncMapper turns
 * each Survey into a SurveyAnswer.
 */
package com.pritelor.library.feature.surveys.answers.source

import com.pritelor.library.feature.surveys.answer.Answer
import com.google.gson.annotations.SerializedName

internal data class AnswersSyncResponse(
    @field:[SerializedName("msg")]
    private var msg: String?,

    @field:[SerializedName("error_code")]
    private var errorCode: String?,

    @field:[SerializedName("data")]
    val data: Data?
) {
    data class Data(
        @field:[SerializedName("data_version")]
        val dataVersion: String?,

        @field:[SerializedName("surveys")]
        val surveys: List<Survey>
    ) {
        data class Survey(
            @field:[SerializedName("id")]
            val id: String,

            @field:[SerializedName("is_submitted")]
            val submitted: Boolean,

            @field:[SerializedName("links")]
            val links: List<Link>,

            @field:[SerializedName("questions")]
            val questions: List<Answer<*>>
        ) {
            data class Link(
                @field:[SerializedName("object_id")]
                val id: String,

                @field:[SerializedName("object_type")]
                val type: String
            )
        }
    }
}
