package com.selbero.azimov.model2;

import com.selbero.azimov.interfaces.ScheduleItem;

import java.util.Date;

/**
 * One entry of a schedule list. The category-based getters call straight into category, so it must
 * not be null when they are used.
 */
public class ScheduleEntry implements ScheduleItem {
    final private boolean pinned;
    private String name;
    private String description;
    private Attendee2 category;
    private boolean flagged;
    private Date date;
    private boolean enabled;
    private String location;
    private final String extra;

    public ScheduleEntry(String name, String description, String location, Attendee2 category,
                         boolean flagged, Date date, boolean enabled, String extra, boolean pinned) {
        this.name = name;
        this.description = description;
        this.location = location;
        this.category = category;
        this.flagged = flagged;
        this.date = date;
        this.enabled = enabled;
        this.extra = extra;
        this.pinned = pinned;
    }

    /**
     * Throws if category is null.
     */
    public String getCategoryName() {
        return category.getName();
    }


    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getCategoryKey() {
        return category.getSerialString();
    }

    @Override
    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public long getCategoryId() {
        return category.getSerial();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isPinned() {
        return pinned;
    }
}
