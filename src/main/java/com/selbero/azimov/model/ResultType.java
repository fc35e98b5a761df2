/*
 * A plain enum of five result kinds, with no fields or methods.
 */
package com.selbero.azimov.model;

public enum ResultType {
    INDEX, ATTENDEE, VENUE, EVENT, LEAD
}
