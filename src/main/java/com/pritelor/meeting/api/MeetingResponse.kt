/*
 * Gson models for the meetings reply: an envelope with a message, an error code and a data block
 * holding an array of meetings, each with nested organizer, participants and location. Every field
 * defaults to null and Gson fills it from the JSON key named in its annotation. Private fields are
 * read from the JSON but are not visible to the parsers.
 */
package com.pritelor.meeting.api

import com.google.gson.annotations.SerializedName

/**
 * POJO models to parse JSON response
 */
class MeetingResponse {
    @SerializedName("request_id") private val requestId: String? = null
    @SerializedName("msg") val message: String? = null
    @SerializedName("data") val data: MeetingsData? = null
    /**
     * Both parsers treat a non-null error code as a server error and read the data block only when
     * it is null.
     */
    @SerializedName("error_code") val errorCode: Int? = null

    class MeetingsData {

        @SerializedName("meetings") val meetings: kotlin.Array<Meeting>? = null

        class Meeting {
            @SerializedName("id") val meetingId: String? = null
            @SerializedName("name") val name: String? = null
            /**
             * Kept as text here; the parsers convert the start and end times with
             * DateUtil.parseIso8601.
             */
            @SerializedName("start_time") val startTime: String? = null
            @SerializedName("end_time") val endTime: String? = null
            @SerializedName("status") val status: String? = null
            @SerializedName("location") val location: Location2? = null
            @SerializedName("type") private val type: String? = null

            @SerializedName("description") val description: String? = null
            @SerializedName("picture") val picture: String? = null
            @SerializedName("organizer") val organizer: Participant? = null
            @SerializedName("participants") val participants: kotlin.Array<Participant>? = null


            /**
             * Only name, title and company are public, and the parsers put only those three into
             * descriptions.
             */
            class Participant {
                @SerializedName("id") private val id: String? = null
                @SerializedName("name") val name: String? = null
                @SerializedName("title") val title: String? = null
                @SerializedName("company") val company: String? = null
                @SerializedName("description") private val description: String? = null
                @SerializedName("email") private val email: String? = null
                @SerializedName("website") private val website: String? = null
                @SerializedName("picture") private val picture: String? = null
            }
            class Location2{
                @SerializedName("id") private val id: String? = null
                @SerializedName("name") val name: String? = null
            }
        }
    }
}
