package com.selbero.azimov.interfaces;

/**
 * A tag that can be given to an attendee.
 */
public interface TagItem {

    String getName();

    String getSerial();

    /**
     * @return true when the tag is chosen in the current selection
     */
    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * @return true when the tag is stored as in use
     */
    boolean isActive();

    void setActive(boolean active);
}
