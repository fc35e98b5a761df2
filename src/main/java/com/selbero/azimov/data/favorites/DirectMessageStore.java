/*
 * Stores direct messages for the current pid in the DirectMessages table, one row per message,
 * keyed by the other attendee's serial and flagged for who sent it, whether it is read and whether
 * it is synchronised. Messages written on this device enter with synchronised 0 and a fresh uuid.
 * queryUnsynced hands them to a sync pass, and markMessagesSynchronised flags them once they are
 * sent. Messages from the other side arrive through insertReceivedMessage already marked
 * synchronised. Screens read through SqlCursorLoader instances, either for one conversation or for
 * the inbox.
 */
package com.selbero.azimov.data.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.List;
import java.util.UUID;

public class DirectMessageStore extends DbModel {
    private static final String TAG = "b";

    /**
     * Loads one conversation oldest first, so the newest message is the last row.
     */
    public static SqlCursorLoader queryMessagesWith(Context context, long attendee) {

        return new SqlCursorLoader(context, getDatabaseForContext(context),
                "DirectMessages",
                new String[]{
                        "_id",
                        "other_attendee_serial",
                        "sent",
                        "message",
                        "timestamp",
                        "synchronised"
                },
                "other_attendee_serial=? AND pid=?",
                new String[]{
                        Long.toString(attendee),
                        StorageUtils.getPid()
                },
                "timestamp ASC");
    }

    public static SqlCursorLoader queryConversations(Context context) {

        SqlStatement sql = new SqlStatement();

        // Builds the inbox with one row per other attendee from the outer query aliased inbox. A
        // scalar subquery ordered by timestamp descending supplies the newest message text,
        // count(*) gives the total number of messages and sum(read) adds up the read flags.
        sql.append("SELECT _id,other_attendee_serial,(");

        sql.append("SELECT message FROM DirectMessages last_message ");
        sql.append(" WHERE last_message.other_attendee_serial = inbox.other_attendee_serial AND pid=?");
        sql.append(" ORDER BY timestamp DESC");

        sql.append("), count(*), sum(");
        sql.append("read");
        sql.append("),");

        sql.append("timestamp");

        sql.append(" FROM ");
        sql.append("DirectMessages");
        sql.append(" inbox");
        sql.append(" WHERE ");
        sql.append("pid");
        sql.append("=? ");

        sql.append("GROUP BY ");
        sql.append("other_attendee_serial");

        sql.append(" ORDER BY ");
        sql.append("timestamp");
        sql.append(" DESC");

        // Two pid arguments are needed because the SQL has two placeholders: the first belongs to
        // the subquery, the second to the outer WHERE.
        return new SqlCursorLoader(context, getDatabaseForContext(context),
                sql.getSql(),
                new String[]{
                        StorageUtils.getPid(),
                        StorageUtils.getPid()
                });
    }

    public static Cursor queryUnsynced(Context context) {
        return getDatabaseForContext(context).query("DirectMessages",
                new String[]{
                        "_id",
                        "other_attendee_serial",
                        "sent",
                        "message",
                        "timestamp",
                        "uuid"
                },
                "pid = ? AND synchronised=0",
                new String[]{
                        StorageUtils.getPid()
                },
                null, null, null);
    }

    /**
     * Insert a received message.
     *
     * @param otherAttendee the other attendee
     * @param sent          whether or not the message was sent from this device
     * @param message       the message
     * @param timestamp     the timestamp
     */
    public static boolean insertReceivedMessage(Context context,
                                                int otherAttendee,
                                                boolean sent,
                                                String message,
                                                String timestamp,
                                                String uuid) {

        ContentValues cv = new ContentValues();

        cv.put("other_attendee_serial", otherAttendee);
        cv.put("sent", sent);
        // Only messages sent from this device get read 1 here; for received ones this insert does
        // not set the read column.
        if (sent) {
            cv.put("read", 1);
        }
        cv.put("message", message);
        // The incoming ISO 8601 timestamp is parsed and rewritten with DateUtil.formatDatetime
        // before it is stored.
        cv.put("timestamp", DateUtil.formatDatetime(DateUtil.parseIso8601(timestamp)));
        cv.put("synchronised", 1);
        cv.put("pid", StorageUtils.getPid());
        cv.put("uuid", uuid);

        // CONFLICT_REPLACE makes a row that clashes on a unique constraint replace the stored row
        // instead of failing; a return of -1 still marks a failed insert.
        long result = getDatabaseForContext(context).insertWithOnConflict("DirectMessages",
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE);

        return result != -1;
    }

    /**
     * Queued for sending: synchronised 0 puts it in queryUnsynced, read 1 keeps it out of
     * countUnread, and the random uuid is returned with it by queryUnsynced.
     */
    public static void insertSentMessage(Context context, int otherAttendee, String message) {
        ContentValues cv = new ContentValues();

        cv.put("other_attendee_serial", otherAttendee);
        cv.put("sent", 1);
        cv.put("message", message);
        cv.put("synchronised", 0);
        cv.put("read", 1);
        cv.put("pid", StorageUtils.getPid());
        cv.put("uuid", UUID.randomUUID().toString());

        getWritableDatabase().insert("DirectMessages", null, cv);
    }

    public static void markMessagesSynchronised(Context context, List<Integer> pendingMessages) {

        ContentValues cv = new ContentValues();

        cv.put("synchronised", 1);

        // The ids are inlined into the IN list, so they must be _id values taken from
        // queryUnsynced; the pid condition limits the update to the current pid.
        getDatabaseForContext(context).update("DirectMessages",
                cv,
                "_id IN (" + TextUtils.join(",", pendingMessages) + ") AND pid = ?",
                new String[]{
                        StorageUtils.getPid()
                });
    }

    public static void markConversationRead(Context context, int attendeeSerial) {

        ContentValues cv = new ContentValues();

        cv.put("read", 1);

        // Marks every message exchanged with that attendee as read, including ones that are
        // already read or were sent from this device.
        getWritableDatabase().update("DirectMessages",
                cv,
                "other_attendee_serial =? AND pid = ?",
                new String[]{
                        Integer.toString(attendeeSerial),
                        StorageUtils.getPid()
                });
    }

    public static int countUnread(Context context) {
        // Counts rows received from others (sent 0) that are still unread; only the row count is
        // used before the cursor is closed.
        Cursor cursor = getWritableDatabase().query("DirectMessages",
                new String[]{
                        "_id",
                },
                "pid = ? AND read=0 AND sent=0",
                new String[]{
                        StorageUtils.getPid()
                },
                null, null, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
