package com.selbero.azimov.t;

import com.selbero.azimov.list.Item;

import java.util.Date;

/**
 * The header of one day in the agenda; its date is the start of that day.
 */
public class DayEvent implements Item {

    private final Date date;

    public DayEvent(Date date) {
        this.date = date;
    }

    @Override
    public Date getDate() {
        return date;
    }
}
