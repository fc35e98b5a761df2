/*
 * Keeps live-stream chat messages in the SessionLiveStreamMessages table of the shared user
 * database from getDatabase. Messages from the server enter through insertMessage already marked
 * synchronised, while the user's own messages enter through addLocalMessage with synchronised 0.
 * getUnsynchronisedCursor then returns those local rows for upload, and markSynchronised flags
 * them once sent. The two loaders show rows that are visible or belong to the current attendee,
 * split into rows without an orig_uuid and rows matching a given orig_uuid.
 */
package com.selbero.azimov.data.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Access to the SessionLiveStreamMessages table holding live stream messages
 *
 */
public class LiveStreamMessages extends DbModel {

    //Log TAG
    private static final String TAG = "l";

    /**
     * The status default is the lowercase enum name, the same form insertMessage writes. The
     * UNIQUE uuid is what lets insertMessage's CONFLICT_REPLACE overwrite an existing row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE SessionLiveStreamMessages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, attendee_serial INTEGER," +
            " stream_id TEXT, pid TEXT, message TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0),"
            + " stream_type TEXT, uuid TEXT UNIQUE, status TEXT DEFAULT('" + ModerationStatus.UNMODERATED.name().toLowerCase()+ "'),"
            + "visible INTEGER DEFAULT(1));";

    /**
     * Same schema plus the orig_uuid and anonymous columns that the queries and inserts in this
     * class read and write.
     */
    public static final String CREATE_TABLE_WITH_ORIG_UUID = "CREATE TABLE SessionLiveStreamMessages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "attendee_serial INTEGER," +
            " stream_id TEXT, pid TEXT, message TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0),"
            + " stream_type TEXT, uuid TEXT UNIQUE, orig_uuid TEXT, status TEXT DEFAULT('" + ModerationStatus.UNMODERATED.name().toLowerCase() + "'),"
            + "visible INTEGER DEFAULT(1),anonymous INTEGER DEFAULT(0));";

    public enum MessageType {
        MESSAGE("m"),
        TWEET("t"),
        PHOTO("p");

        public final String shortName;

        MessageType(String short_name) {
            shortName = short_name;
        }

        /**
         * An unknown or null short name matches no value and falls back to MESSAGE; for example
         * "x" gives MESSAGE rather than an exception.
         */
        public static MessageType fromShortName(String short_name) {
            for (MessageType v : MessageType.values()) {
                if (v.shortName.equals(short_name))
                    return v;
            }

            // default
            return MessageType.MESSAGE;
        }
    }

    public enum ModerationStatus {
        ALLOWED, UNMODERATED, REJECTED, MODERATOR
    }

    public static SqlCursorLoader queryStreamMessages(Context context, String uuid, String origUuid) {

        String[] PROJECTION = {
                "_id",
                "attendee_serial",
                "message",
                "stream_type",
                "timestamp",
                "synchronised",
                "status",
                "uuid",
                "orig_uuid",
                "anonymous"
        };

        // Order must match the four placeholders in the selection: stream id, visible=1, the
        // current attendee id (so the attendee's own hidden rows still show), then orig_uuid.
        String[] QUERY_ARGS = new String[] {
                uuid,
                "1",
                Long.toString(AttendeeApi.getInstance().getAttendeeId()),
                origUuid
        };

        return new SqlCursorLoader(context, LiveStreamMessages.getDatabase(), "SessionLiveStreamMessages",
                PROJECTION,  "stream_id=? AND (visible=? OR attendee_serial=?) AND orig_uuid=?", QUERY_ARGS, "timestamp ASC");
    }

    public static SqlCursorLoader queryMessages(Context context, String uuid) {

        String[] PROJECTION = {
                "_id",
                "attendee_serial",
                "message",
                "stream_type",
                "timestamp",
                "synchronised",
                "status",
                "uuid",
                "orig_uuid",
                "anonymous"
        };

        // The default selection keeps only rows whose orig_uuid is SQL NULL or the literal text
        // 'null', sorted newest first, unlike queryStreamMessages, which sorts oldest first.
        String selection = getDefaultSelection();
        String[] args = getDefaultArgs(context, uuid);

        return new SqlCursorLoader(context, getDatabaseForContext(context), "SessionLiveStreamMessages", PROJECTION, selection, args, "timestamp DESC");
    }

    private static String[] getDefaultArgs(Context context, String uuid) {

        return new String[] {
                uuid,
                "1",
                Long.toString(AttendeeApi.getInstance().getAttendeeId())
        };
    }

    /**
     * Returns only rows for the current pid and stream that have synchronised=0, which
     * addLocalMessage creates; the caller owns the cursor and must close it.
     */
    public static Cursor getUnsynchronisedCursor(Context context, String uuid) {

        return getDatabase().query("SessionLiveStreamMessages",
                new String[]{ "_id", "uuid", "stream_type", "message", "timestamp", "orig_uuid", "anonymous" },
                "pid = ? AND stream_id = ? AND synchronised=0",
                new String[]{
                        StorageUtils.getPid(),
                        uuid
                },
                null, null, null);
    }

    public static void insertMessage(Context context, String messageUuid, int attendeeSerial, String streamUuid, String message, MessageType messageType, String timestamp, ModerationStatus moderationStatus, int visible, String orig_uuid, boolean anonymous) {

        ContentValues v = new ContentValues();
        v.put("uuid", messageUuid);
        v.put("attendee_serial", attendeeSerial);
        v.put("stream_id", streamUuid);
        v.put("stream_type", messageType.shortName);
        v.put("status", moderationStatus.name().toLowerCase());
        v.put("message", message);
        // The server's ISO 8601 time is parsed and rewritten with DateUtil.formatDatetime before
        // storage.
        v.put("timestamp", DateUtil.formatDatetime(DateUtil.parseIso8601(timestamp)));
        v.put("synchronised", 1);
        v.put("pid", StorageUtils.getPid());
        v.put("visible", visible);
        v.put("orig_uuid", orig_uuid);
        v.put("anonymous", anonymous ? 1 : 0);

        // With uuid UNIQUE, receiving the same server message again replaces the stored row
        // instead of adding a duplicate.
        getDatabase().insertWithOnConflict("SessionLiveStreamMessages", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void addLocalMessage(Context context, String uuid, String message, MessageType messageType, String orig_uuid, boolean anonymous) {

        ContentValues v = new ContentValues();
        v.put("attendee_serial", AttendeeApi.getInstance().getAttendeeId());
        v.put("stream_id", uuid);
        v.put("stream_type", messageType.shortName);
        v.put("message", message);
        // Timestamp, status and visible are left out, so the column defaults apply:
        // CURRENT_TIMESTAMP, 'unmoderated' and 1. A random UUID gives the row its message uuid.
        v.put("synchronised", 0);
        v.put("pid", StorageUtils.getPid());
        v.put("uuid", UUID.randomUUID().toString());
        v.put("orig_uuid", orig_uuid);
        v.put("anonymous", anonymous ? 1 : 0);

        long rowId = getDatabase().insert("SessionLiveStreamMessages", null, v);

        Logger.error(TAG,"Added " + rowId);
    }

    public static void markSynchronised(Context context, List<Integer> updated) {

        ContentValues v = new ContentValues();
        v.put("synchronised", 1);
        // The ids are joined straight into the IN list, so [3, 7] becomes "_id IN (3,7)". The pid
        // condition limits the update to rows of the current pid.
        getDatabase().update("SessionLiveStreamMessages", v,
                "_id IN (" + TextUtils.join(",", updated) + ") AND pid = ?", new String[]{
                        StorageUtils.getPid()
                });
    }

    private static String getDefaultSelection() {
        return "stream_id=? AND (visible=? OR attendee_serial=?) AND (orig_uuid IS NULL OR orig_uuid = 'null') ";
    }
}
