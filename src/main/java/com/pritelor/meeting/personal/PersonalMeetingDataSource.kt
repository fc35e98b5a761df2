package com.pritelor.meeting.personal

import com.pritelor.meeting.api.MeetingDataSource
import com.selbero.azimov.datasource.ResponseParser

/**
 * Meeting data source whose parser also merges in Personal Time entries.
 */
open class PersonalMeetingDataSource: MeetingDataSource() {

	/**
	 * The request is unchanged; only parsing differs, adding Personal Time entries.
	 */
	override fun getParser(): ResponseParser {
		return PersonalTimeMeetingParser()
	}
}
