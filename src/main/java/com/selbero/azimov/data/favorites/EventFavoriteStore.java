/*
 * Reads and updates the EventFavorites rows of the current pid, which hold favorite state,
 * reminder, calendar link and sync flags per event serial, and combines them with event data
 * reached through Database.getOpenDatabase(). Favorite state changes are not written here:
 * advanceFavoriteState posts a ReminderEvent to CoreBridge instead. Reminders follow a fixed
 * order. setReminder first cancels any earlier alarm through clearReminder, which rebuilds the
 * alarm intent from the title and subtitle that updateReminder stored. It then stores the new
 * values and schedules through Event2.ReminderOptions, but only while the reminder time is still
 * ahead. Further helpers queue a feedback answer, find favorites whose times overlap a target
 * event and serve the sync pass.
 */
package com.selbero.azimov.data.favorites;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.core.bridge.CoreBridge;
import com.selbero.azimov.Controller;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.util.AlarmIntents;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

public class EventFavoriteStore extends DbModel {


    /**
     * Get all favorite event serials.
     *
     * @return the list of active event ids
     */
    public static List<Long> getFavoriteSerials() {
        // Includes any nonzero active value, negatives too, whereas isEventFavorite and
        // getActiveEvents require active of 1 or more; the list is presized from the row count.
        SQLiteDatabase db = DbModel.getWritableDatabase();
        Cursor c = db.query("EventFavorites",
                new String[]{
                        "serial"
                },
                "pid = ? AND active <> 0",
                new String[]{
                        StorageUtils.getPid()
                },
                null, null, null);

        List<Long> result = new ArrayList<Long>(c.getCount());

        while (c.moveToNext()) {
            result.add(c.getLong(0));
        }

        c.close();

        return result;
    }

    /**
     * Get the comma separated serials of the active event favorites.
     *
     * @return the joined serials
     */
    public static String getActiveSerials() {
        // getConflictingEventSerials wraps this joined string in parentheses and uses it as its IN
        // list.
        return UserDatabase.queryJoinedValues("EventFavorites",
                "serial",
                "pid",
                "active");
    }

    /**
     * Is the event currently a favorite?
     */
    public static boolean isEventFavorite(long eventSerial) {
        SQLiteDatabase db = DbModel.getWritableDatabase();
        Cursor c = db.query("EventFavorites",
                new String[]{
                        "serial",
                },
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{
                        Long.toString(eventSerial),
                        StorageUtils.getPid()
                },
                null, null, null);

        boolean result = c.moveToFirst();

        c.close();

        return result;
    }

    /**
     * Returns the active state for the given event
     *
     * @param eventSerial the event serial
     * @return the active state
     */
    public static int getActiveState(long eventSerial) {
        // Returns the active value of the first nonzero row for this serial and pid, or 0 when
        // there is none.
        SQLiteDatabase db = DbModel.getWritableDatabase();
        Cursor c = db.query("EventFavorites",
                new String[]{
                        "active",
                },
                "serial = ? AND pid = ? AND active <> 0",
                new String[]{
                        Long.toString(eventSerial),
                        StorageUtils.getPid()
                },
                null, null, null);

        int result = 0;

        if (c.moveToFirst()) {
            result = c.getInt(0);
        }

        c.close();

        return result;
    }

    /**
     * Get an array of active (favorited) events.
     *
     * @return the events
     */
    public static Event2[] getActiveEvents() {
        SQLiteDatabase db = DbModel.getWritableDatabase();
        Cursor c = db.query("EventFavorites",
                new String[]{
                        "serial"
                },
                "pid = ? AND active>=1",
                new String[]{
                        StorageUtils.getPid()
                },
                null, null, null);

        // Stays a zero-length array when the query yields no rows, so callers get an empty array
        // rather than null; otherwise the array is sized from getCount and filled in cursor order.
        Event2[] result = new Event2[0];

        if (c != null) {
            if (c.getCount() > 0) {
                result = new Event2[c.getCount()];
                int n = 0;
                while (c.moveToNext()) {
                    result[n++] = new Event2(c.getLong(0));
                }
            }
            c.close();
        }

        return result;
    }

    /**
     * Returns a list of event reminder options for active favorites that also have a
     * calendar entry set up.
     */
    public static List<Event2.ReminderOptions> getDistinctEventsWithCalendar() {
        List<Event2.ReminderOptions> eventsWithCalendarId = new ArrayList<Event2.ReminderOptions>();

        SQLiteDatabase db = DbModel.getWritableDatabase();
        // The column string "DISTINCT serial" lands right after SELECT, so each serial appears
        // once even if several rows share it; calendar_event_id > 0 keeps only rows linked through
        // setCalendarLink.
        Cursor c = db.query("EventFavorites",
                new String[]{
                        "DISTINCT serial"
                },
                "pid = ? AND active>=1 AND calendar_event_id > 0",
                new String[]{
                        StorageUtils.getPid()
                },
                null, null, null);

        if (c == null) {
            return eventsWithCalendarId;
        }

        while (c.moveToNext()) {
            eventsWithCalendarId.add(new Event2.ReminderOptions(new Event2(c.getLong(0))));
        }

        c.close();

        return eventsWithCalendarId;
    }

    /**
     * Advance the favorite state of the given event and hand the change to the core.
     *
     * @param e       the event
     * @param current the current state
     * @return the next state
     */
    public static int advanceFavoriteState(Event2 e, int current) {
        // Example with a cycle length of 3: current 2 gives (2 + 1) % 3 = 0. Nothing is written to
        // EventFavorites here; the posted ReminderEvent carries the current time, the event and
        // the new state, and the same state is returned.
        int reminder = (current + 1) % AppConfig.getCycleLength();

        ReminderEvent<Event2> reminderEvent = new ReminderEvent<Event2>(new Date(), e, reminder);
        
        CoreBridge coreBridge = new CoreBridge();
        coreBridge.post(reminderEvent, 0, null);

        return reminder;
    }


    /**
     * Build a query for favorites.
     *
     * @param context the context
     * @param parts   the parts to query
     * @return the cursor loader to query with
     */
    public static SqlCursorLoader queryFavorites(Context context, String[] parts) {

        List<Long> favorites = getFavoriteSerials();

        // if we filter all child events then remove them from the serial list
        if (!AppSettings.isChildEventsVisible()) {
            // Child events are dropped from the serial list before the event query, so they are
            // left out of the result while their favorite rows stay stored.
            removeChildEvents(favorites);
        }

        return Event2.queryEventsBySerialsAndTypes(context, favorites, parts);
    }

    /**
     * Remove all child events by modifying the list of favorites
     *
     * @param favorites the list of favorites
     */
    private static void removeChildEvents(List<Long> favorites) {
        // A null or empty list returns at once, which also avoids building an empty IN clause.
        if (favorites == null || favorites.isEmpty()) return;

        // get those the favorites that are both favorites and child events
        Cursor childLinks = null;
        try {
            childLinks = Database.getOpenDatabase().query("event_event_links",
                    new String[]{
                            "event_child"
                    },
                    "event_child IN (" + TextUtils.join(",", favorites) + ")",
                    null, null, null, null);
            // remove any child event from the favorites list to exclude them from the list
            while (childLinks.moveToNext()) {
                // getLong yields a long that autoboxes to Long, so List.remove(Object) is chosen
                // and removes the matching serial rather than the element at that index; each link
                // row removes at most one occurrence.
                favorites.remove(childLinks.getLong(0));
            }

        } catch (Exception e) {
            // On failure the list keeps whatever removals happened before the error, and the
            // favorites query still runs with it.
            Logger.warn("EventFavorites", "removeChildEvents", e);
        } finally {
            if (childLinks != null) {
                childLinks.close();
            }
        }

    }

    public static SqlCursorLoader queryFavoritesWhere(Context context, String whereClause, String[] whereArgs) {

        // Rows are chosen by the given where clause alone; favorite status is not added to it
        // here.
        return Event2.getEventsLoader(context, whereClause, whereArgs);
    }

    /**
     * Update the reminder time in the favorites store
     */
    public static void updateReminder(final Event2 event, int reminder) {
        // The reminder is stored as text. A value of 0 blanks title and subtitle; any other value
        // stores the event name and its start date formatted in the current zone, which
        // clearReminder later reads back to cancel the alarm. Only an existing row for this serial
        // and pid is updated.
        ContentValues values = new ContentValues();
        values.put("reminder", String.valueOf(reminder));
        values.put("title", reminder == 0 ? "" : event.getName());
        values.put("subtitle", reminder == 0 ? "" : DateUtil.
                datetimeFormatFor(DateUtil.currentZone()).
                format(event.getStartDate()));

        getWritableDatabase().
                update("EventFavorites", values, "serial = ? AND pid = ?", new String[]{
                        String.valueOf(event.getSerial()),
                        StorageUtils.getPid()
                });
    }

    public static boolean setReminder(Event2 e, int minutesBeforeStartDate) {

        if (e != null) {

            // Clearing first cancels any earlier alarm and resets the stored reminder to 0, so
            // zero minutes, a missing start date or a past target time all leave the event with no
            // reminder.
            clearReminder(e, true);

            if (minutesBeforeStartDate > 0 && e.getStartDate() != null) {
                // get when to remind the user about the event

                long minutesBeforeMillis = ((long) minutesBeforeStartDate) * 60 * 1000;

                Date startDate = e.getStartDate();
                if (startDate != null) {
                    // Worked example: a start of 10:00 with 15 minutes gives a target of 09:45.
                    // The long cast keeps minutes times 60000 from overflowing int, which would
                    // happen above 35791 minutes.
                    long targetTimeInMillis = startDate.getTime() - minutesBeforeMillis;

                    // When the target time has already passed, nothing is stored or scheduled, yet
                    // the method still returns true because the event has a start date.
                    if (targetTimeInMillis > System.currentTimeMillis()) {

                        // store the reminder
                        updateReminder(e, minutesBeforeStartDate);

                        // schedule the reminder alarm in the OS
                        scheduleAlarm(e, targetTimeInMillis);
                    }

                    return true;
                }

            }

        }
        return false;
    }

    /**
     * Set the reminder on the event if it is still relevant.
     *
     * @param e                   the event
     * @param minutesUntilStarted the number of minutes the favorite is shown before the event starts
     */
    public static boolean setReminderIfFuture(final Event2 e, int minutesUntilStarted) {
        if (e != null &&
                minutesUntilStarted > 0 &&
                e.getStartDate() != null) {

            // get when to remind the user about the notification
            long minutesBeforeMillis = ((long) minutesUntilStarted) * 60 * 1000;

            Date startTime = e.getStartDate();
            if (startTime != null) {
                long targetTimeInMillis = startTime.getTime() - minutesBeforeMillis;

                // Unlike setReminder, a future time only schedules the alarm and stores nothing,
                // so the row must already hold the reminder; a passed time clears the stored
                // reminder and cancels its alarm. In both cases the method returns true.
                if (targetTimeInMillis > System.currentTimeMillis()) {

                    // schedule the alarm
                    scheduleAlarm(e, targetTimeInMillis);

                } else {
                    // clear the reminder if the reminder time has passed
                    clearReminderById(e.getSerial(), true);
                }

                return true;
            }

        }

        return false;
    }

    public static void scheduleAlarm(Event2 e, long targetInMillis) {
        new Event2.ReminderOptions(e).schedule(
                e.getSerial(), e.getName(),
                e.getDateTimeText(), targetInMillis);
    }

    /**
     * Clear the reminder for the given event serial
     */
    public static void clearReminderById(long eventId, final boolean syncState) {
        // Only the serial matters here: clearReminder reads title and subtitle from the stored
        // row, and updateReminder with 0 uses just the serial.
        clearReminder(new Event2(eventId), syncState);
    }

    /**
     * Clear the reminder for the given event
     */
    public static void clearReminder(Event2 e, final boolean syncState) {
        SQLiteDatabase db = DbModel.getWritableDatabase();
        Cursor c = db.query("EventFavorites",
                new String[]{
                        "title",
                        "subtitle"
                },
                "serial = ? AND pid = ?",
                new String[]{
                        String.valueOf(e.getSerial()),
                        StorageUtils.getPid()
                },
                null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                // Each matching row cancels the alarm rebuilt from its stored title and subtitle,
                // with the serial cast to int as the intent id. With syncState, the row is then
                // reset to reminder 0 with blank title and subtitle while the cursor is still
                // open.
                cancelAlarm((int) e.getSerial(), c.getString(0), c.getString(1));
                if (syncState) {
                    updateReminder(e, 0);
                }
            }
            c.close();
        }
    }

    /**
     * Return minutes before event.
     */
    public static int getReminderMinutes(long eventSerial) {
        SQLiteDatabase db = DbModel.getWritableDatabase();
        Cursor c = db.query("EventFavorites",
                new String[]{
                        "reminder"
                },
                "serial = ? AND pid = ?",
                new String[]{
                        String.valueOf(eventSerial),
                        StorageUtils.getPid()
                },
                null,
                null,
                null,
                "1");

        int reminderMins = 0;

        if (c != null) {
            if (c.moveToNext()) {
                // The reminder stored as text by updateReminder is read back as an int; 0 means
                // either no row or no reminder.
                reminderMins = c.getInt(0);
            }

            c.close();
        }

        return reminderMins;
    }

    /**
     * Cancel an alarm
     */
    public static void cancelAlarm(long eventId, String eventTitle, String dateText) {

        // The intent is rebuilt from the event id, title and date text with AlarmReceiver as
        // target, and AlarmManager.cancel drops any pending alarm whose intent matches it.
        AlarmManager alarmManager = (AlarmManager) Controller.
                getContext().getSystemService(Context.ALARM_SERVICE);

        // cancel any pending intent
        alarmManager
                .cancel(AlarmIntents
                        .buildIntent((int) eventId,
                                eventTitle,
                                dateText,
                                AlarmReceiver.class));
    }

    /**
     * Creates alarms for each active favorite event with a reminder set.
     */
    public static void rescheduleAllReminders() {
        // Not filtered by pid. It only covers rows with active exactly 1 and events that require
        // registration. The database is the shared user database, so it stays open.
        SQLiteDatabase db = DbModel.getWritableDatabase();

        Cursor cursor = db.query(
                "EventFavorites",
                new String[]{
                        "serial",
                        "reminder",
                },
                "reminder!=0 AND active=1",
                null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Event2 e = new Event2(id);
                if (e.isRegistrationRequired()) {
                    // Each selected row goes through setReminderIfFuture, which reschedules alarms
                    // still ahead and clears reminders whose time has passed.
                    setReminderIfFuture(e, cursor.getInt(1));
                }
            }

            cursor.close();
        }
    }

    public static void queueFeedbackSync(long eventSerial, boolean store) {
        if (AppSettings.isFeedbackEnabled()) {
            String serial = Long.toString(eventSerial);
            if (hasFeedbackExtension(eventSerial)) {

                String result = Answer.getAnswer(serial, "e");
                // An answer already stored as the JSON text ["1"] is left alone; anything else,
                // including no answer, is replaced by a new Answer built from the serial and "e".
                if (result == null || !result.equals("[\"1\"]")) {
                    Answer r = new Answer(serial, "e", -1, -1L);
                    // With store, the new answer is marked pending; otherwise its value is set to
                    // null. It is saved before any event is posted.
                    if (store) {
                        r.markPending();
                    } else {
                        r.setValue((JSONArray) null);
                    }
                    r.save();

                    AnswerUtils.AnswersReloadEvent are = new AnswerUtils.AnswersReloadEvent();
                    are.reload = true;

                    // The reload event goes out before the change event, both through the model2
                    // Logger.
                    com.selbero.azimov.model2.logging.Logger.post(are);
                    com.selbero.azimov.model2.logging.Logger.post(new AnswerUtils.AnswersChangedEvent());
                }
            }
        }
    }

    public static boolean hasFeedbackExtension(long eventSerial) {
        SqlStatement sql = new SqlStatement("SELECT de.serial")
                .append(" FROM data_extensions de")
                .append(" JOIN event e ON e.serial=de.serial_ref")
                .append(" AND e.details_display_type=de.table_name")
                .append(" AND e.serial=?");
        // Each argument is added right after the text holding its placeholder, which keeps
        // arguments in the same order as the ? marks: the event serial first, then the style
        // "feedback".
        sql.addArg(String.valueOf(eventSerial));

        sql.append(" JOIN details_display dd ON dd.type=de.table_name  AND dd.style=?  AND dd.data_extension_key=de.key");
        sql.addArg("feedback");

        Cursor c = Database.getOpenDatabase().runQuery(sql);
        boolean hasRows = false;
        if (c != null) {
            // Only whether any row exists matters; a null cursor counts as no feedback extension.
            hasRows = c.getCount() > 0;
            c.close();
        }

        return hasRows;
    }

    public static long[] getConflictingEventSerials(Event2 targetEvent, boolean matchWithRegistered) {

        String favoriteSerials = "(" + EventFavoriteStore.getActiveSerials() + ")";

        String rawQuery = "SELECT e.serial, ";
        // ?1 is a numbered parameter, so the single argument bound below fills every use: both
        // target-time subqueries and the IS NOT test that leaves out the target itself.
        rawQuery += "(SELECT time_start FROM event WHERE serial = ?1) AS target_time_start, ";
        rawQuery += "(SELECT time_stop FROM event WHERE serial = ?1) AS target_time_stop ";
        rawQuery += "FROM event AS e WHERE e.serial IS NOT ?1 \n ";
        // The favorite serials are inlined into the IN list rather than bound, and the WHERE
        // clause refers to the target_time_start and target_time_stop aliases of the select list.
        rawQuery += "AND e.serial IN " + favoriteSerials;

        if (matchWithRegistered) {
            rawQuery += " AND e.registration_requirement > 0";
        }
        rawQuery += " AND (";
        // Two intervals conflict when one starts inside the other, and stop times are exclusive.
        // For a target of 10:00–11:00, a favorite at 10:30–12:00 matches the second clause (10:00
        // <= 10:30 and 11:00 > 10:30), while a favorite at 09:00–10:00 matches neither, since
        // 10:00 > 10:00 is false.
        rawQuery += "(e.time_start <= target_time_start AND e.time_stop > target_time_start) ";
        rawQuery += "OR (target_time_start <= e.time_start AND target_time_stop > e.time_start)";
        rawQuery += ")";

        long[] result;
        Cursor cursor = null;
        try {
            cursor = Database.getOpenDatabase().rawQueryWithArgs(rawQuery, new String[]{
                    String.valueOf(targetEvent.getSerial())
            });

            // The array is sized from the row count and filled in cursor order; the finally block
            // closes the cursor even if reading fails.
            result = new long[cursor.getCount()];

            int i = 0;
            while (cursor.moveToNext()) {
                result[i] = cursor.getLong(0);
                i++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * The same sync queue as for attendees: rows with synchronised 0 for this pid, whose ids go
     * back through markEventsSynchronised; the caller closes the cursor.
     */
    public static Cursor queryUnsynchronisedEvents() {
        return getWritableDatabase().query(
                "EventFavorites",
                new String[]{
                        "_id",
                        "serial",
                        "timestamp",
                        "active"
                },
                "pid = ? AND synchronised=0",
                new String[]{
                        StorageUtils.getPid()
                },
                null, null, null);
    }

    public static void markEventsSynchronised(Collection<Integer> favorites) {
        ContentValues cv = new ContentValues();

        cv.put("synchronised", 1);

        // The ids are joined into the IN list, so they must be _id values from
        // queryUnsynchronisedEvents; only synchronised is set and synchronised_ext stays
        // unchanged.
        getWritableDatabase().update(
                "EventFavorites",
                cv,
                "_id IN (" + TextUtils.join(",", favorites) + ") AND pid = ?",
                new String[]{
                        StorageUtils.getPid()
                });
    }

    public static Cursor queryUnsynchronisedExtEvents() {
        return getWritableDatabase().query(
                "EventFavorites",
                new String[]{
                        "_id",
                        "serial",
                        "timestamp",
                        "active"
                },
                "pid = ? AND synchronised_ext=0",
                new String[]{
                        StorageUtils.getPid()
                },
                null, null, null);
    }

    public static long getCalendarEventId(Event2 event) {
        Cursor c = DbModel.getWritableDatabase().query("EventFavorites",
                new String[]{
                        "calendar_event_id"
                },
                "serial = ? AND pid = ?",
                new String[]{
                        String.valueOf(event.getSerial()),
                        StorageUtils.getPid(),
                },
                null, null, null, "1");

        // Returns 0 when no row matches; the limit of 1 reads only the first matching row.
        long calendarEventId = 0;

        if (c != null) {
            if (c.moveToNext()) {
                calendarEventId = c.getLong(0);
            }
            c.close();
        }

        return calendarEventId;
    }

    public static int getCalendarId(Event2 event) {
        Cursor c = DbModel.getWritableDatabase().query("EventFavorites",
                new String[]{
                        "calendar_id",
                },
                "serial = ? AND pid = ?",
                new String[]{
                        String.valueOf(event.getSerial()),
                        StorageUtils.getPid(),
                },
                null, null, null, "1");

        // Returns 0 when no favorite row exists for this serial and pid, in the same way as
        // getCalendarEventId.
        int calendarId = 0;

        if (c != null) {
            if (c.moveToNext()) {
                calendarId = c.getInt(0);
            }
            c.close();
        }

        return calendarId;
    }

    public static void setCalendarLink(Event2 event, int calendarId, long calendarEventId) {

        ContentValues favoriteCv = new ContentValues();
        // Stores both ids on the existing favorite row; a calendar_event_id above 0 makes the
        // event appear in getDistinctEventsWithCalendar.
        favoriteCv.put("calendar_id", calendarId);
        favoriteCv.put("calendar_event_id", calendarEventId);

        DbModel.getWritableDatabase().
                update("EventFavorites", favoriteCv, "serial = ? AND pid = ?", new String[]{
                        Long.toString(event.getSerial()), StorageUtils.getPid()
                });
    }
}
