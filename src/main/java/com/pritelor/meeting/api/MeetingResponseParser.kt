/*
 * Converts the meetings JSON reply into MeetingObject items. The object is turned back into text
 * and parsed by Gson into MeetingResponse, and each meeting's fields are then copied across.
 * Alongside the copy, a description is built from the meeting text, the mapped status, the
 * organizer and the participants. The section labels and the status mapping come from the
 * AppSettings passed in. A server error code or a JsonIOException yields an empty list rather than
 * null, and array replies are not handled.
 */
package com.pritelor.meeting.api

import android.util.Log
import com.pritelor.proxy.config.AppSettings
import com.google.gson.JsonIOException
import com.google.gson.Gson
import com.selbero.azimov.datasource.ResponseParser
import com.selbero.azimov.model2.MeetingObject
import com.selbero.azimov.util.DateUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * parse the returned JSON to a MeetingObject
 */
open class MeetingResponseParser(
    val mConfig: AppSettings = AppSettings()
) : ResponseParser {

    private val logTag = MeetingResponseParser::class.java.simpleName

    /**
     * Parse an object
     */
    override fun parseObject(json: JSONObject?): List<MeetingObject>? {
        // create meeting objects
        val meetings = ArrayList<MeetingObject>()

        // get the JSON
        var response: MeetingResponse? = null
        try {
            // A JsonIOException is logged and leaves response null, so the loop below is skipped
            // and an empty list is returned.
            response = Gson().fromJson(json.toString(), MeetingResponse::class.java)
        } catch (e: JsonIOException) {
            Log.d(logTag, "parseObject: $e")
        }

        // Meetings are read only when the reply has no error code; a null response also passes
        // this test, but the safe calls that follow then produce nothing.
        if (response?.errorCode == null) {
            response?.data?.meetings?.forEach { meeting ->
                // set id
                val meetingObject = MeetingObject(meeting.meetingId)
                // name
                meetingObject.name = meeting.name
                // start time
                meetingObject.startTime = DateUtil.parseIso8601(meeting.startTime)
                // end time
                meetingObject.endTime = DateUtil.parseIso8601(meeting.endTime)
                // picture
                meetingObject.picture = meeting.picture
                // location
                meetingObject.location = meeting.location?.name ?: ""
                // description
                val descriptionBuilder = StringBuilder(if (meeting.description.isNullOrBlank()) "" else meeting.description!!)
                // Two line breaks separate the meeting's own text from the sections that follow; a
                // blank description adds none.
                if (descriptionBuilder.isNotEmpty()) {
                    descriptionBuilder.appendLine().appendLine()
                }
                // status
                val statusMapping = mConfig.getStatusMapping()
                // The status is looked up by its lowercase form and kept as it is when the mapping
                // has no entry for it; for example, "Confirmed" reads the key "confirmed". If the
                // mapping is null or the status is absent, the status section is left out.
                val status = meeting.status?.let { statusMapping?.optString(it.lowercase(), it) } ?: ""
                if (!status.isNullOrBlank()) {
                    descriptionBuilder.append(mConfig.getStatusPrefix())
                    descriptionBuilder.appendLine()
                    descriptionBuilder.append(status)
                }
                // contact
                val contact = meeting.organizer
                // The organizer line gives the name, then ", title" and " - company" only when
                // those are non-blank; for example, name Host, title Lead and company Sales give
                // "Host, Lead - Sales".
                if (contact != null) {
                    descriptionBuilder.appendLine().appendLine()
                    descriptionBuilder.append(mConfig.getOrganizerPrefix())
                    descriptionBuilder.appendLine()
                    descriptionBuilder.append(contact.name)
                    if (!contact.title.isNullOrBlank()) {
                        descriptionBuilder.append(", ")
                        descriptionBuilder.append(contact.title)
                    }
                    if (!contact.company.isNullOrBlank()) {
                        descriptionBuilder.append(" - ")
                        descriptionBuilder.append(contact.company)
                    }
                }

                // list attendees
                meeting.participants?.let { participants ->
                    if (participants.isNotEmpty()) {
                        descriptionBuilder.appendLine().appendLine()
                        descriptionBuilder.append(mConfig.getParticipantsPrefix())
                        descriptionBuilder.appendLine()

                        participants.forEachIndexed { index, participant ->
                            descriptionBuilder.append(participant.name)
                            if (!participant.title.isNullOrBlank()) {
                                descriptionBuilder.append(", ")
                                descriptionBuilder.append(participant.title)
                            }
                            if (!participant.company.isNullOrBlank()) {
                                descriptionBuilder.append(" - ")
                                descriptionBuilder.append(participant.company)
                            }
                            // add new line for all but the last one
                            if (index < (participants.size - 1)) {
                                descriptionBuilder.appendLine()
                            }
                        }
                    }
                }
                meetingObject.description = descriptionBuilder.toString()


                meetings.add(meetingObject)
            }
        } else {
            Log.d(logTag, "parseObject: Error returned from server. Error code: ${response?.errorCode}  Message: ${response?.message}")
        }
        return meetings
    }

    /**
     * If you ever have a json API call that returns a json array, put that here.
     */
    override fun parseArray(array: JSONArray?): List<MeetingObject>? = null
}
