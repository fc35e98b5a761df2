package com.selbero.azimov.detail.section;

import android.database.Cursor;

import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;

/**
 * The header of an attendee's page: the plain details header (name, picture, subtitle), which on
 * the attendee's own page offers editing the profile, rather than the editing header.
 */
public class AttendeeHeaderSection extends HeaderSectionImpl {

    public AttendeeHeaderSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
    }
}
