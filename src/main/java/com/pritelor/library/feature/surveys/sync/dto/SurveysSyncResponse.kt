/*
 * Describes the JSON body of a survey sync response so Gson can read it. The body has an optional
 * message and error code beside a data block, which holds a data version and the surveys. Each
 * survey carries its items and its links to other objects. Every string and list is nullable
 * because absent keys stay null, so readers must check them.
 */
package com.pritelor.library.feature.surveys.sync.dto

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SurveysSyncResponse(

        @SerializedName("msg")
        val msg: String?,

        @SerializedName("data")
        val data: Data?,

        @SerializedName("error_code")
        val errorCode: String?

) {

    data class Data(

            @SerializedName("data_version")
            val dataVersion: String?,

            @SerializedName("surveys")
            val surveys: List<Survey>?

    ) {

        /**
         * The Boolean flags are non-null, so a key missing from the JSON reads as false rather
         * than null. For example, a survey sent without is_deleted counts as not deleted.
         */
        data class Survey(

                @SerializedName("id")
                val id: String?,

                @SerializedName("name")
                val name: String?,

                @SerializedName("type")
                val type: String?,

                @SerializedName("external_id")
                val externalId: String?,

                @SerializedName("is_deleted")
                val isDeleted: Boolean,

                @SerializedName("is_visible")
                val isVisible: Boolean,

                @SerializedName("link_type")
                val linkType: String?,

                @SerializedName("link_parent")
                val linkParent: String?,

                @SerializedName("items")
                val items: List<Item>?,

                @SerializedName("links")
                val links: List<Link>?

        ) {

            /**
             * options and parameters stay as raw Gson trees, so their shape is not checked while
             * parsing.
             */
            data class Item(

                    @SerializedName("id")
                    val id: String?,

                    @SerializedName("text")
                    val text: String?,

                    @SerializedName("type")
                    val type: String?,

                    @SerializedName("question_type")
                    val questionType: String?,

                    @SerializedName("is_required")
                    val isRequired: Boolean,

                    @SerializedName("is_deleted")
                    val isDeleted: Boolean,

                    @SerializedName("external_id")
                    val externalId: String?,

                    @SerializedName("options")
                    val options: JsonArray?,

                    @SerializedName("parameters")
                    val parameters: JsonObject?

            )

            /**
             * Names the object a survey is attached to by objectType and objectId.
             */
            data class Link(

                    @SerializedName("id")
                    val id: String?,

                    @SerializedName("object_id")
                    val objectId: String?,

                    @SerializedName("object_type")
                    val objectType: String?,

                    @SerializedName("is_deleted")
                    val isDeleted: Boolean

            )

        }

    }

}
