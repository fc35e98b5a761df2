/*
 * Holds one evaluated event as an immutable value: the constructor sets all five fields once, and
 * each getter returns its field just as it was passed in.
 */
package com.pritelor.screen.feedback;

/**
 * An event the user answered the evaluation of, with the credits the answer gives.
 */
public class CertificateEvaluation {

    private final long eventId;
    private final String name;
    private final String subtitle;
    /**
     * Date and credits stay strings; nothing here parses or checks them, so any formatting is up
     * to the caller.
     */
    private final String date;
    private final String credits;

    public CertificateEvaluation(long eventId, String name, String subtitle, String date, String credits) {
        this.eventId = eventId;
        this.name = name;
        this.subtitle = subtitle;
        this.date = date;
        this.credits = credits;
    }

    public long getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDate() {
        return date;
    }

    public String getCredits() {
        return credits;
    }
}
