package com.selbero.azimov.model2.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.data.favorites.DbModel;
import com.selbero.azimov.data.favorites.FavoriteVenues;
import com.selbero.azimov.data.favorites.FavoritesIndex;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The user's notes on events, indexes, venues and attendees, one per object and pid, in the Notes
 * table of the user data DB. category is the object's type: "event", "event_type", "venue" or
 * "attendee". Notes come and go through NoteSync.
 */
public class NotesStore extends DbModel {

    /**
     * Posted when notes were changed by a sync.
     */
    public static class NotesChangedEvent {
    }

    /**
     * All notes of the current pid: _id, category, object_id, note, timestamp, active (NoteSync
     * reads them by these indexes). The caller closes the cursor.
     */
    public static Cursor getNotesCursor() {
        return getDatabase().query("Notes",
                new String[]{"_id", "category", "object_id", "note", "timestamp", "active"},
                "pid = ?",
                new String[]{StorageUtils.getPid()},
                null, null, null);
    }

    /**
     * Stores a note from the server, replacing the note of the same object. The ISO 8601 timestamp
     * is stored in the datetime format of the other user tables.
     */
    public static void saveNote(String category, int objectId, String note, int active, String timestamp) {
        ContentValues values = new ContentValues();
        values.put("pid", StorageUtils.getPid());
        values.put("category", category);
        values.put("object_id", objectId);
        values.put("note", note);
        values.put("active", active);
        values.put("synchronised", 1);
        values.put("timestamp", DateUtil.formatDatetime(DateUtil.parseIso8601(timestamp)));
        getDatabase().insertWithOnConflict("Notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void markSynced(Collection<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // The ids are joined into the SQL text; only the pid is bound.
        getDatabase().update("Notes", values,
                "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?",
                new String[]{StorageUtils.getPid()});
    }

    /**
     * The number of active notes of the current pid.
     */
    public static int count() {
        Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM Notes WHERE pid = ? AND active = 1",
                new String[]{StorageUtils.getPid()});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Events with an active note, of the given details display types (all when none).
     */
    public static SqlCursorLoader queryNotes(Context context, String[] types) {
        List<Long> serials = new ArrayList<Long>();
        for (String serial : TextUtils.split(activeSerials("event"), ",")) {
            serials.add(Long.valueOf(serial));
        }
        return Event2.queryEventsBySerialsAndTypes(context, serials, types == null ? new String[0] : types);
    }

    /**
     * Indexes with an active note, of the given details display types (all when none).
     */
    public static SqlCursorLoader queryEventTypes(Context context, String[] types) {
        return FavoritesIndex.queryEventTypes(context, activeSerials("event_type"), types == null ? new String[0] : types);
    }

    /**
     * Venues with an active note.
     */
    public static SqlCursorLoader queryVenues(Context context, String[] types) {
        return FavoriteVenues.searchVenues(context, activeSerials("venue"), new String[0]);
    }

    /**
     * Attendees with an active note.
     */
    public static SqlCursorLoader queryAttendees(Context context, String[] types) {
        return Attendee2.createLoader(context, activeSerials("attendee"));
    }

    /**
     * Comma separated object ids of the active notes of a category for the current pid.
     */
    private static String activeSerials(String category) {
        Cursor cursor = getDatabase().query("Notes", new String[]{"object_id"},
                "pid = ? AND category = ? AND active = 1",
                new String[]{StorageUtils.getPid(), category},
                null, null, null);
        try {
            return UserDatabase.joinFirstColumn(cursor);
        } finally {
            cursor.close();
        }
    }
}
