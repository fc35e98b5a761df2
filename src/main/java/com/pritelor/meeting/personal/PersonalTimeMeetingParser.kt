/*
 * Builds the meeting list from two sources: meetings parsed from the server reply and entries from
 * the Personal Time store, each turned into an Observable of MeetingObject. parseObject merges
 * both streams, collects them into one list and blocks the calling thread until both complete. The
 * server branch repeats the base parser's description assembly but reports a server error code as
 * a stream error. An error from either source makes parseObject log it and return null instead of
 * a list.
 */
package com.pritelor.meeting.personal

import android.util.Log
import com.pritelor.core.product.Product
import com.pritelor.i.personaltime.PersonalTimeProvider
import com.pritelor.i.personaltime.data.PersonalTimeDTO
import com.pritelor.meeting.api.MeetingResponse
import com.pritelor.meeting.api.MeetingResponseParser
import com.pritelor.proxy.config.AppSettings
import com.google.gson.JsonIOException
import com.google.gson.Gson
import com.selbero.azimov.model2.MeetingObject
import com.selbero.azimov.util.DateUtil
import io.reactivex.Observable
import org.json.JSONObject

/**
 * Merges the meetings from the API response with the meetings from Personal Time.
 */
open class PersonalTimeMeetingParser(
    config: AppSettings = AppSettings()
): MeetingResponseParser(config) {

    private val logTag = PersonalTimeMeetingParser::class.java.simpleName
    /**
     * The Personal Time component is fetched once, when the parser is constructed, and is reused
     * for every parse.
     */
    private val personalTimeComponent = Product.getInstance().getComponent(PersonalTimeProvider::class.java)

    override fun parseObject(json: JSONObject?): List<MeetingObject>? {
        val meetingObservable = createMeetingObservable(json)
        val personalTimeObservable = createPersonalTimeObservable()
        return try {
            // Merge passes items on as each source emits them, so the list holds server meetings
            // and personal entries together with no sorting applied.
            Observable.merge(meetingObservable, personalTimeObservable)
                .toList()
                .blockingGet()
        } catch (t: Throwable) {
            Log.d(logTag, t.toString())
            // Unlike the base parser, a failure here yields null rather than an empty list.
            null
        }
    }

    /**
     * The stream is cold: parsing runs each time it is subscribed to, which here is once per
     * parseObject call. Each meeting is emitted as soon as it is built, and completion follows the
     * last one.
     */
    protected open fun createMeetingObservable(json: JSONObject?): Observable<MeetingObject> {
        val observable = Observable.create<MeetingObject> { subscriber ->
            // get the JSON and parse
            var response: MeetingResponse? = null
            try {
                response = Gson().fromJson(json.toString(), MeetingResponse::class.java)
            } catch (e: JsonIOException) {
                Log.d(logTag, "parseObject: $e")
            }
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
                    meetingObject.location = meeting.location?.name
                    // description
                    val descriptionBuilder = StringBuilder(if (meeting.description.isNullOrBlank()) "" else meeting.description!!)
                    if (descriptionBuilder.isNotEmpty()) {
                        descriptionBuilder.appendLine().appendLine()
                    }
                    // status
                    val statusMapping = mConfig.getStatusMapping()
                    // This is the same lookup as in the base parser: the lowercase status selects
                    // the mapped label, the raw status is the fallback, and a null mapping drops
                    // the section.
                    val status = meeting.status?.let { statusMapping?.optString(it.lowercase(), it) } ?: ""
                    if (!status.isNullOrBlank()) {
                        descriptionBuilder.append(mConfig.getStatusPrefix())
                        descriptionBuilder.appendLine()
                        descriptionBuilder.append(status)
                    }
                    // contact: parse owner of the meeting
                    val contact = meeting.organizer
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

                    subscriber.onNext(meetingObject)
                }
                subscriber.onComplete()
            } else {
                // A non-null error code becomes a stream error, which aborts the merged list and
                // makes parseObject return null even if personal entries have already arrived.
                subscriber.onError(Exception("parseObject: Error returned from server. Error code: ${response?.errorCode}" +
                        " Message: ${response?.message}"))
            }
        }
        return observable
    }

    /**
     * Each personal time entry from the store is converted with toMeeting, and the store stream's
     * completion and errors pass straight into the merge.
     */
    private fun createPersonalTimeObservable(): Observable<MeetingObject> = personalTimeComponent.store
        .getPersonalTimes()
        .map { it.toMeeting() }


    /**
     * The method is open so subclasses can change the conversion. The extra "meeting_type" set to
     * "personal_time" marks these entries apart from server meetings, and the times are copied
     * directly without ISO 8601 parsing.
     */
    protected open fun PersonalTimeDTO.toMeeting(): MeetingObject {
        val meetingObject = MeetingObject(id)
        meetingObject.name = name
        meetingObject.startTime = startTime
        meetingObject.endTime = endTime
        meetingObject.location = location

        meetingObject.putExtra("meeting_type", "personal_time")

        // A non-blank description gets two trailing line breaks, so "Focus" becomes "Focus"
        // followed by two newlines; a blank or null description leaves it empty.
        val descriptionBuilder = StringBuilder(description.takeUnless { it.isNullOrBlank() } ?: "")
        if (descriptionBuilder.isNotEmpty()) {
            descriptionBuilder.appendLine().appendLine()
        }
        meetingObject.description = descriptionBuilder.toString()

        return meetingObject
    }
}
