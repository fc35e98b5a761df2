/*
 * Narrows FeedbackDetailFactory for attendees: every section choice is inherited, except that
 * header rows produce an AttendeeHeaderSection instead of the parent's AttendeeEditSection.
 */
package com.selbero.azimov.factory;

import com.pritelor.detail.DetailContract;
import com.selbero.azimov.detail.section.AttendeeHeaderSection;
import com.selbero.azimov.detail.section.HeaderSectionImpl;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;

public class AttendeeDetailFactory extends FeedbackDetailFactory {

    public AttendeeDetailFactory(DataObject attendee, ContentHost callbacks, DetailContract registry) {
        super(attendee, callbacks, registry);
    }

    @Override
    protected HeaderSectionImpl createHeaderSection() {
        // Reads the cursor field that createSection sets, so it only works while a row is being
        // built.
        return new AttendeeHeaderSection(cursor, callbacks, dataObject);
    }
}
