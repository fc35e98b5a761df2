package com.selbero.azimov.data.favorites;

import java.util.Date;

/**
 * A change of an item's favourite (reminder) state: when it happened (null when unknown), the item
 * and its new state. Handed to the core bridge, which stores it and posts it on the bus.
 */
public class ReminderEvent<T> {

    private final Date timestamp;
    private final T item;
    private final int state;

    public ReminderEvent(Date timestamp, T item, int state) {
        this.timestamp = timestamp;
        this.item = item;
        this.state = state;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public T getItem() {
        return item;
    }

    public int getState() {
        return state;
    }
}
