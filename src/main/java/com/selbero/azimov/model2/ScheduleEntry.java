/*
 * Carries the values of one schedule entry exactly as passed to the constructor; no method changes
 * them. Name, description and date serve the ScheduleItem interface, and the author accessors read
 * through the Attendee2 object.
 */
package com.selbero.azimov.model2;

import com.selbero.azimov.interfaces.ScheduleItem;

import java.util.Date;

/**
 * One entry of a schedule list. The author-based getters call straight into author, so it must
 * not be null when they are used.
 */
public class ScheduleEntry implements ScheduleItem {
    final private boolean visible;
    private String name;
    private String description;
    private Attendee2 author;
    private boolean anonymous;
    private Date date;
    private boolean synced;
    private String status;
    private final String parentUuid;

    public ScheduleEntry(String name, String description, String status, Attendee2 author,
                         boolean anonymous, Date date, boolean synced, String parentUuid, boolean visible) {
        this.name = name;
        this.description = description;
        this.status = status;
        this.author = author;
        this.anonymous = anonymous;
        this.date = date;
        this.synced = synced;
        this.parentUuid = parentUuid;
        this.visible = visible;
    }

    /**
     * Throws if author is null.
     */
    public String getAuthorName() {
        return author.getName();
    }


    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Like getAuthorName, this dereferences author directly.
     */
    public String getAuthorKey() {
        return author.getSerialString();
    }

    @Override
    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * This is stored separately from the author. The author getters return the author's data even
     * when this is true.
     */
    public boolean isAnonymous() {
        return anonymous;
    }

    public long getAuthorId() {
        return author.getSerial();
    }

    public boolean isSynced() {
        return synced;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    public boolean isVisible() {
        return visible;
    }
}
