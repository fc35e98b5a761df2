/*
 * Maps data object kinds to model instances, table names and short type codes. INDEX and
 * EVENT_TYPE share the EventType model and the event_type table, while INVALID maps to no object
 * and an empty name.
 */
package com.selbero.azimov.model;

import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Venue;

public enum DataObjectType {
    VENUE, ATTENDEE, EVENT, INVALID, INDEX, EVENT_TYPE;

    public DataObject getDataObjectFromSerial(String serial) {
        DataObject dataObject = null;

        // The serial must be a decimal number, or Long.parseLong throws NumberFormatException,
        // including for null. INVALID parses it too and then returns null.
        long id = Long.parseLong(serial);
        switch (this) {
            case VENUE:
                dataObject = new Venue(id);
                break;

            case ATTENDEE:
                dataObject = new com.selbero.azimov.model2.Attendee2(id);
                break;

            case EVENT:
                dataObject = new com.selbero.azimov.model2.Event2(id);
                break;

            case INDEX:
            case EVENT_TYPE:
                dataObject = new com.selbero.azimov.model2.EventType(id);
                break;
        }

        return dataObject;
    }

    public String getTableName() {
        String res = "";

        switch (this) {
            case VENUE:
                res = "venue";
                break;

            case ATTENDEE:
                res = "attendee";
                break;

            case EVENT:
                res = "event";
                break;

            case INDEX:
            case EVENT_TYPE:
                res = "event_type";
                break;
        }

        return res;
    }

    public static DataObjectType getFromShortType(String shortType) {
        DataObjectType res = INVALID;

        // Example: "et" gives EVENT_TYPE, while any other code, such as "x", stays INVALID. INDEX
        // is never produced here, and a null code throws NullPointerException from the string
        // switch.
        switch (shortType) {
            case "e":
                res = EVENT;
                break;

            case "et":
                res = EVENT_TYPE;
                break;

            case "v":
                res = VENUE;
                break;

            case "a":
                res = ATTENDEE;
                break;
        }

        return res;
    }
}
