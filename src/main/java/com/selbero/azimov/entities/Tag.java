/*
 * Holds an attendee tag whose text doubles as its serial, so two tags with the same text share a
 * serial. Its selected and active flags start false and change only through the TagItem setters.
 */
package com.selbero.azimov.entities;

import com.selbero.azimov.interfaces.TagItem;

/**
 * An attendee tag, identified by its text (which is also its serial).
 */
public class Tag implements TagItem {

    private final String name;
    private boolean selected;
    private boolean active;

    public Tag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSerial() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }
}
