/*
 * Persists social comments, held as ScheduleEntry objects, in the social_comment table of the user
 * database and reads them back. Each entry is mapped to a row and inserted with conflict
 * replacement, so saving a comment again overwrites its earlier row. Reads select by parent post
 * or by synced flag and rebuild entries through readComment, and markSynced sets the flag once a
 * comment has been sent.
 */
package com.selbero.azimov.v.store;

import android.content.ContentValues;

import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.model2.ScheduleEntry;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CommentStore {
    /**
     * Query column order; readComment reads values by these positions, so reordering this array
     * means changing its indexes too.
     */
    private static final String[] columns = new String[] { "uuid", "parent_uuid", "message", "status",
            "attendee_id", "anonymous", "date", "synced", "visible" };

    /**
     * Saves all comments of a post
     *
     * @param message the message to save
     */
    public void saveComments(Message2 message) {
        for (int i = 0; i < message.getCommentCount(); i++) {
            final ScheduleEntry comment = message.getComment(i);
            // Null comment slots are skipped, so one missing comment does not stop the rest from
            // being saved.
            if (null == comment) continue;
            saveComment(comment, message.getUuid());
        }
    }

    public void saveComment(ScheduleEntry comment, String parentUuid) {
        final ContentValues values = toValues(comment, parentUuid);
        // CONFLICT_REPLACE removes any existing row that clashes on a unique key and inserts the
        // new one in its place.
        getDatabase().insertWithOnConflict("social_comment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private SQLiteDatabase getDatabase() {
        return UserDatabase.getInstance().getWritableDatabase();
    }

    private ContentValues toValues(ScheduleEntry comment, String parentUuid) {
        final ContentValues values = new ContentValues();
        // Mapping: name to uuid, description to message.
        values.put("uuid", comment.getName());
        values.put("parent_uuid", parentUuid);
        values.put("message", comment.getDescription());
        values.put("status", comment.getStatus());
        values.put("attendee_id", comment.getAuthorId());
        // Booleans are stored as 1 or 0, and readComment treats only 1 as true.
        values.put("anonymous", comment.isAnonymous() ? 1 : 0);
        // The date is stored as text; readComment parses it with DateUtil.parseDatetime, so the
        // two formats must stay paired.
        values.put("date", DateUtil.formatDatetime(comment.getDate()));
        values.put("synced", comment.isSynced() ? 1 : 0);
        values.put("parent_uuid", comment.getParentUuid());
        values.put("visible", comment.isVisible() ? 1 : 0);
        return values;
    }

    /****
     * Get all of the comments for a parent post
     * 
     * @param parentUuid the uuid of the parent (post)
     */
    public List<ScheduleEntry> getCommentsForParent(String parentUuid) {
        List<ScheduleEntry> comments = new ArrayList<ScheduleEntry>();
        SQLiteDatabase db = getDatabase();
        // Only visible comments of the parent are returned, ordered by the stored date text;
        // selection arguments are strings, hence "1".
        Cursor c = db.query("social_comment", columns, "parent_uuid = ? AND visible = ?", new String[] {
                parentUuid, "1" }, null, null, "date");
        while (c.moveToNext()) {
            // readComment does not use the list it receives; each row becomes one new entry
            // appended here.
            comments.add(readComment(comments, c));
        }
        c.close();
        return comments;
    }

    /*
     * Get all unsynced comments
     */
    public List<ScheduleEntry> getUnsyncedComments() {
        List<ScheduleEntry> comments = new ArrayList<ScheduleEntry>();
        SQLiteDatabase db = getDatabase();

        // Returns unsynced comments of every parent and visibility, in no set order.
        Cursor c = db.query("social_comment", columns, "synced = ?", new String[] { "0" }, null, null, null);

        while (c.moveToNext()) {
            comments.add(readComment(comments, c));
        }
        c.close();
        return comments;
    }

    /**
     * Indexes follow the columns array: 0 uuid, 1 parent_uuid, 2 message, 3 status, 4 attendee_id,
     * 5 anonymous, 6 date, 7 synced, 8 visible.
     */
    private ScheduleEntry readComment(List<ScheduleEntry> comments, Cursor c) {
        String uuid = c.getString(0);
        String comment = c.getString(2);
        String status = c.getString(3);
        long attendeeId = c.getLong(4);
        boolean anon = c.getInt(5) == 1;
        Date date = DateUtil.parseDatetime(c.getString(6));
        boolean synced = c.getInt(7) == 1;
        String parentUuid = c.getString(1);
        boolean visible = c.getInt(8) == 1;
        return new ScheduleEntry(uuid, comment, status, new Attendee2(attendeeId), anon, date, synced,
                parentUuid, visible);
    }

    /**
     * Mark the comment with uuid as synced
     *
     * @param uuid the uuid to mark as synced
     */
    public void markSynced(String uuid) {
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        // Changes nothing when no row has that uuid.
        getDatabase().update("social_comment", cv, "uuid = ?", new String[] { uuid });
    }
}
