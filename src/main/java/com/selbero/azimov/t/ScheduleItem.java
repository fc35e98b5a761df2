package com.selbero.azimov.t;

/**
 * The ticket status of one event, from the ticket schedule: the picture that shows the status,
 * its title and colour, and the link to the ticket page.
 */
public class ScheduleItem {

    public final String ticketStatus;
    public final String title;
    public final int color;
    public final String ticketUrl;

    /**
     * @param ticketStatus the url of the status picture
     * @param ticketUrl    the url of the ticket page
     */
    public ScheduleItem(String ticketStatus, String title, int color, String ticketUrl) {
        this.ticketStatus = ticketStatus;
        this.title = title;
        this.color = color;
        this.ticketUrl = ticketUrl;
    }
}
