/*
 * Stores and reads the likes of each message in the social_likes table of the user data database,
 * keyed by the message's uuid. A lazily created singleton serves callers, and each call fetches
 * the writable database from UserDatabase again rather than holding it. saveLikes replaces a
 * message's likes as a whole, clearLikes removes them, and getLikeEntries reads them back.
 */
package com.selbero.azimov.model2;

import android.content.ContentValues;

import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.model2.Message2.LikeEntry;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The likes of social messages, in social_likes of the user data DB.
 */
public class MessageManager {

    private static MessageManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        return UserDatabase.getInstance().getWritableDatabase();
    }

    /**
     * Replaces the stored likes of the message with the given ones.
     */
    public void saveLikes(List<LikeEntry> likes, String messageUuid) {
        SQLiteDatabase db = getDatabase();
        // Delete and inserts share one transaction, so a failing insert rolls back the delete and
        // the previous likes stay.
        db.beginTransaction();
        try {
            db.delete("social_likes", "message_uuid = ?", new String[]{messageUuid});
            for (LikeEntry like : likes) {
                ContentValues values = new ContentValues();
                values.put("message_uuid", messageUuid);
                values.put("user_id", like.userId);
                values.put("name", like.name);
                // A row clashing with a table constraint replaces the older row instead of failing
                // the save.
                db.insertWithOnConflict("social_likes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearLikes(String messageUuid) {
        getDatabase().delete("social_likes", "message_uuid = ?", new String[]{messageUuid});
    }

    public List<LikeEntry> getLikeEntries(String messageUuid) {
        List<LikeEntry> likes = new ArrayList<LikeEntry>();
        // Ordered by rowid, so entries come back in the order saveLikes inserted them; indexes 0
        // and 1 follow this projection.
        Cursor c = getDatabase().query("social_likes", new String[]{"user_id", "name"}, "message_uuid = ?",
                new String[]{messageUuid}, null, null, "rowid");
        while (c.moveToNext()) {
            likes.add(new LikeEntry(c.getLong(0), c.getString(1)));
        }
        c.close();
        return likes;
    }
}
