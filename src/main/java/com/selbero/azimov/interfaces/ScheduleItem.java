package com.selbero.azimov.interfaces;

import java.util.Date;

/**
 * An entry of a schedule-like list (e.g. a comment of a thread): its name, text and date.
 */
public interface ScheduleItem {

    String getName();

    String getDescription();

    Date getDate();
}
