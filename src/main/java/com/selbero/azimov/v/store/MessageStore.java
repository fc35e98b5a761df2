/*
 * Persists social messages in the user database together with their comments, hash tags and likes,
 * and reads them back as Message2 objects. saveAll writes each message row, hands comments, tags
 * and likes to their own stores, and records a per-message sync flag in messages_sync; sync saves
 * also bump a change counter and post a SyncRequest on the main thread. Deletions are recorded in
 * a separate deleted table that the read queries join against to hide removed messages. The change
 * counter is static and guarded by one lock, so every instance shares it.
 */
package com.selbero.azimov.v.store;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.t.Picture;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.model2.Message2.LikeEntry;
import com.selbero.azimov.model2.MessageManager;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.ScheduleEntry;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.schedule2.SyncRequest;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.HashTagUtils;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStore {

    private static final String logTag = "com.selbero.azimov.v.d";

    // Every time changes happen in the database to social messages we update this count
    private static int changeCount = 0;

    /**
     * This is for synchronization of the change counter
     */
    private static final Object lock = new Object();

    /**
     * The order must match the index constants SCHEDULE_ID to IMAGE_PATH that readMessage uses; a
     * new array is built on each call.
     */
    private String[] getColumns() {
        return new String[] { "uuid", "parent_uuid", "author_id", "date", "like_count", "comment_count",
                "small_image_url", "message", "anonymous", "large_image_url", "visible", "image_path" };
    }

    /**
     * When set, getVisibleMessages keeps only messages whose uuid the hash tag store links to this
     * tag.
     */
    private String hashTagFilter = null;
    private final CommentStore commentStore = new CommentStore();
    private final PsnHashTagLoader reactionStore = new PsnHashTagLoader();

    /**
     * Wraps the single message in a list so every save takes the saveAll path.
     */
    public void save(Message2 message, boolean isSync, boolean submitToSync) {
        List<Message2> messages = new ArrayList<Message2>();
        messages.add(message);
        saveAll(messages, isSync, submitToSync);
    }

    public void saveAll(List<Message2> messages, boolean isSync, boolean submitToSync) {
        for (int i = 0; i < messages.size(); i++) {
            Message2 m = messages.get(i);
            saveMessage(m);
            // The messages_sync row stores submitToSync as its synced value, "1" or "0", and on a
            // key conflict the old row is replaced.
            markMessageSync(m.getUuid(), submitToSync);
        }
        // The counter and the sync request happen only when isSync is true and at least one
        // message was saved; an empty list changes nothing.
        if (isSync && messages.size() > 0) {
            synchronized (lock) {
                ++changeCount;
            }
            // The SyncRequest is posted from the main thread through the logging Logger's post
            // method.
            AppUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SyncRequest sync = new SyncRequest();
                    com.selbero.azimov.model2.logging.Logger.post(sync);
                }
            });
        }
    }

    private void markMessageSync(String messageUuid, boolean isSynced) {
        ContentValues values = new ContentValues();
        values.put("message_uuid", messageUuid);
        values.put("synced", isSynced ? "1" : "0");
        getDatabase().insertWithOnConflict("messages_sync", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void bumpChangeCount() {
        synchronized (lock) {
            ++changeCount;
        }
    }

    public int getChangeCount() {
        synchronized (lock) {
            return changeCount;
        }
    }

    private void saveMessage(Message2 message) {
        ContentValues values = toValues(message);
        getDatabase().insertWithOnConflict("social_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        commentStore.saveComments(message);
        reactionStore.saveHashTags(message.getHashTags(), message.getUuid());
        MessageManager.getInstance().saveLikes(message.getLikes(), message.getUuid());
        // Likes are saved first and then cleared when deletion is requested, so such a message
        // ends with no stored likes.
        if (message.isDeleteRequested()) {
            MessageManager.getInstance().clearLikes(message.getUuid());
        }
    }

    private ContentValues toValues(Message2 message) {
        ContentValues values = new ContentValues();
        values.put("uuid", message.getUuid());
        values.put("parent_uuid", message.getParentUuid());
        values.put("author_id", message.getAuthorId());
        values.put("date", DateUtil.formatDatetime(message.getDate()));
        values.put("comment_count", message.getCommentCount());
        values.put("like_count", message.getLikeCount());
        Picture smallImage = message.getSmallImage();
        if (null != smallImage) {
            // Pictures are stored as JSON text that readMessage turns back into Picture objects; a
            // missing image leaves its column unset.
            values.put("small_image_url", smallImage.toJson().toString());
        }
        Picture largeImg = message.getLargeImage();
        if (null != largeImg) {
            values.put("large_image_url", largeImg.toJson().toString());
        }
        values.put("message", message.getMessage());
        // Booleans go in through ContentValues, and readMessage compares the stored integer with
        // 1.
        values.put("anonymous", message.isAnonymous());
        values.put("visible", message.isVisible());
        values.put("image_path", message.getImagePath());
        return values;
    }

    public Message2 getMessage(String uuid) {
        SQLiteDatabase db = getDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(getColumnList());
        query.append(" FROM social_messages");
        // The LEFT JOIN plus the IS NULL test below excludes any uuid listed in deleted, so a
        // message removed by markDeleted is not returned although its row remains.
        query.append(" LEFT JOIN deleted");
        query.append(" ON deleted_serial");
        query.append(" = uuid");
        query.append(" WHERE visible = ?");
        query.append(" AND uuid = ? ");
        query.append(" AND deleted_serial IS NULL");
        // Returns null when the uuid is missing, invisible or deleted.
        Cursor c = db.rawQuery(query.toString(), new String[] { "1", uuid });
        Message2 message = null;
        if (c.moveToFirst()) {
            message = readMessage(c);
        }
        c.close();
        return message;
    }

    private Message2 readMessage(Cursor c) {
        String id = c.getString(SCHEDULE_ID);
        String ptuid = c.getString(PARENT_UUID);
        long authorId = -1;
        try {
            // A non-numeric author id is logged and the author stays -1 instead of failing the
            // read.
            authorId = Long.valueOf(c.getString(AUTHOR_ID));
        } catch (NumberFormatException e) {
            Logger.error(logTag, e.getMessage(), e);
        }
        Attendee2 author = new Attendee2(authorId);
        Date messageDate = DateUtil.parseDatetime(c.getString(DATE));
        int likeCount = c.getInt(LIKE_COUNT);
        String message = c.getString(MESSAGE);
        Picture smallImage = null;
        String smallImgUrl = c.getString(SMALL_IMAGE_URL);
        if (!TextUtils.isEmpty(smallImgUrl)) {
            try {
                JSONObject json = new JSONObject(smallImgUrl);
                smallImage = new Picture(json);
            } catch (JSONException e) {
                Logger.error(logTag, "Error creating picture json from db", e);
            }
        }
        Picture largeImage = null;
        String largeImgUrl = c.getString(LARGE_IMG);
        if (!TextUtils.isEmpty(largeImgUrl)) {
            try {
                JSONObject json = new JSONObject(largeImgUrl);
                largeImage = new Picture(json);
            } catch (JSONException e) {
                Logger.error(logTag, "Error creating large picture json from db", e);
            }
        }

        int commentCount = c.getInt(COMMENT_COUNT);
        boolean anonymous = c.getInt(ANONYMOUS) == 1;

        // Each message read triggers further queries for its comments, hash tags and likes.
        List<ScheduleEntry> comments = commentStore.getCommentsForParent(id);
        List<String> associations = reactionStore.getHashTags(id);
        List<LikeEntry> likes = MessageManager.getInstance().getLikeEntries(id);
        boolean visible = c.getInt(VISIBLE) == 1;
        String imagePath = c.getString(IMAGE_PATH);
        return new Message2(id, ptuid, author, messageDate, likeCount, commentCount, smallImage,
                largeImage, message, likes, comments, anonymous, associations, visible, imagePath);
    }

    private SQLiteDatabase getDatabase() {
        return UserDatabase.getInstance().getWritableDatabase();
    }

    public List<Message2> getVisibleMessages() {
        List<Message2> messages = new ArrayList<Message2>();

        StringBuilder query = new StringBuilder();
        StringBuilder uuidList = new StringBuilder();
        String where = "visible = ? ";
        // With a filter, the tagged uuids are escaped and joined, so two of them give uuid
        // in('a','b').
        if (!TextUtils.isEmpty(hashTagFilter)) {
            List<String> uuids = reactionStore.getUuidsForTag(hashTagFilter);
            for (String uuid : uuids) {
                if (uuidList.length() > 0) {
                    uuidList.append(",");
                }
                uuidList.append(DatabaseUtils.sqlEscapeString(String.valueOf(uuid)));
            }
            where = "visible = ? " + " AND uuid in(" + uuidList.toString() + ")";
        }

        query.append("SELECT ");
        query.append(getColumnList());
        query.append(" FROM social_messages");
        query.append(" LEFT JOIN deleted");
        query.append(" ON deleted_serial");
        query.append(" = uuid");
        query.append(" WHERE ");
        query.append(where);
        query.append(" AND deleted_serial IS NULL");
        // Only top-level messages pass: parent_uuid must be null or the literal text "null".
        query.append(" AND ( parent_uuid IS NULL OR parent_uuid = \"null\" )");
        query.append(" ORDER BY date DESC");

        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery(query.toString(), new String[] { "1" });

        Boolean showAll = AppSettings.getShowAllMessages();
        String lastUuid = null;
        while (c.moveToNext()) {
            Message2 message = readMessage(c);

            // A message is kept when showAll is set or it comes from a friend; when one is skipped
            // and HashTagUtils matches its uuid to the filter, the uuid of the last kept message
            // is saved in preferences under the filter's key.
            if (showAll || message.isFromFriend()) {
                messages.add(message);
                lastUuid = message.getUuid();
            } else {
                if (lastUuid != null && HashTagUtils.matchesTag(hashTagFilter, message.getUuid())) {
                    Preferences.getInstance().putString(HashTagUtils.toPreferenceKey(hashTagFilter), lastUuid);
                }
            }
        }
        c.close();
        return messages;
    }

    public void markDeleted(String uuid) {
        ContentValues values = new ContentValues();
        values.put("deleted_serial", uuid);
        // Only the uuid is recorded here; the social_messages row stays and is hidden by the read
        // queries' join.
        getDatabase().insert("deleted", null, values);
        synchronized (lock) {
            ++changeCount;
        }
    }

    public List<String> getUnsyncedDeletions() {
        SQLiteDatabase db = getDatabase();
        // Lists deletions whose synced flag is still 0, which markDeletionSynced later sets to 1.
        Cursor c = db.query("deleted", new String[] { "deleted_serial" }, "synced = ?", new String[] { "0" },
                null, null, null);
        List<String> deletions = new ArrayList<String>();
        while (c.moveToNext()) {
            deletions.add(c.getString(0));
        }
        c.close();
        return deletions;
    }

    private static final int SCHEDULE_ID = 0;
    private static final int PARENT_UUID = 1;
    private static final int AUTHOR_ID = 2;
    private static final int DATE = 3;
    private static final int LIKE_COUNT = 4;
    private static final int COMMENT_COUNT = 5;
    private static final int SMALL_IMAGE_URL = 6;
    private static final int MESSAGE = 7;
    private static final int ANONYMOUS = 8;
    private static final int LARGE_IMG = 9;
    private static final int VISIBLE = 10;
    private static final int IMAGE_PATH = 11;

    private String getColumnList() {
        return TextUtils.join(",", getColumns());
    }

    public void setHashTagFilter(String hashtag) {
        this.hashTagFilter = hashtag;
    }

    public void markDeletionSynced(String uuid) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        getDatabase().update("deleted", values, "deleted_serial = ?", new String[] { uuid });
    }

    public static MessageStore newInstance() {
        return new MessageStore();
    }

    /**
     * Returns messages whose messages_sync row has synced 0, without filtering on visibility or
     * deletion.
     */
    public List<Message2> getUnsyncedMessages() {
        List<Message2> unsyncedMessages = new ArrayList<Message2>();
        SQLiteDatabase db = getDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append( getColumnList() );
        query.append(" FROM social_messages");
        query.append(" JOIN messages_sync");
        query.append(" ON message_uuid");
        query.append(" = uuid");
        query.append(" WHERE synced = ? ");
        Cursor c = db.rawQuery(query.toString(), new String[] { "0" });
        while (c.moveToNext()) {
            unsyncedMessages.add(readMessage(c));
        }
        c.close();
        return unsyncedMessages;
    }

}
