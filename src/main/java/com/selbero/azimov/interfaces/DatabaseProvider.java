package com.selbero.azimov.interfaces;

import java.util.Date;

/**
 * The reminder and calendar options of an item.
 */
public interface DatabaseProvider {

    String getReminderTitle();

    String getReminderMessage();

    /**
     * @return true when a reminder is set
     */
    boolean hasReminders();

    /**
     * @return the minutes before the start that the reminder is set to
     */
    int getReminderCount();

    /**
     * Sets the reminder to the given minutes before the start.
     *
     * @return true when it was set
     */
    boolean isReminderSet(int minutesBefore);

    void setReminderAll(boolean isSet);

    void onSelected();

    void onDeselected();

    String getRemovingAllMessage();

    String getAddThisMessage();

    String getAddAllMessage();

    String getRemoveAllMessage();

    String getAllEventsLabel();

    String getOnlyThisEventLabel();

    /**
     * @return true when the item is in the device calendar
     */
    boolean isInCalendar();

    long getCalendarEventId();

    int getActiveState();

    boolean hasSerial();

    long getEventSerial();

    String getEventName();

    String getDescriptionShowMore();

    Date getStartDate();

    Date getStopDate();

    boolean isPast();

    String getVenueTitle();

    void setCalendarLink(int reminderMin, long calendarEventId);
}
