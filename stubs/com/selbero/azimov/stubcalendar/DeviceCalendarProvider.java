/*
 * Stand-in for the device's calendar provider (CalendarContract, authority "com.android.calendar"),
 * a device service that the host (Robolectric) does not have. It holds one calendar that the user
 * owns and the events written to it, in an in-memory SQLite database for the life of the process.
 * Query, insert, update and delete work on its calendars and events tables, named by the URI's
 * first path segment, with a row id after it selecting one row. The host registers it before the
 * app runs.
 */
package com.selbero.azimov.stubcalendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class DeviceCalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
                + " calendar_access_level INTEGER, visible INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER NOT NULL, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER NOT NULL, dtend INTEGER,"
                + " eventTimezone TEXT NOT NULL, deleted INTEGER NOT NULL DEFAULT 0)");
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Device calendar");
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        db.insert("calendars", null, calendar);
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection, narrowed to the row whose id the URI names. */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() < 2 ? selection
                : DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
