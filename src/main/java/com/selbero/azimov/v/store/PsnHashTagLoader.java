package com.selbero.azimov.v.store;

import android.content.ContentValues;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The hash tags of social messages, in social_hash_tags of the user data DB (one row per message
 * and tag, without the '#').
 */
public class PsnHashTagLoader {

    private SQLiteDatabase getDatabase() {
        return UserDatabase.getInstance().getWritableDatabase();
    }

    /**
     * Replaces the stored tags of the message with the given ones.
     */
    public void saveHashTags(List<String> tags, String messageUuid) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            db.delete("social_hash_tags", "message_uuid = ?", new String[]{messageUuid});
            for (String tag : tags) {
                ContentValues values = new ContentValues();
                values.put("message_uuid", messageUuid);
                values.put("tag", tag);
                db.insertWithOnConflict("social_hash_tags", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<String> getHashTags(String messageUuid) {
        return readColumn("SELECT tag FROM social_hash_tags WHERE message_uuid = ? ORDER BY rowid", messageUuid);
    }

    public List<String> getUuidsForTag(String tag) {
        return readColumn("SELECT message_uuid FROM social_hash_tags WHERE tag = ?", tag);
    }

    /**
     * The known tags starting with the given text, as the _id column, for completing a tag.
     */
    public SqlCursorLoader forTag(String prefix) {
        return new SqlCursorLoader(Controller.getAppContext(), getDatabase(),
                "SELECT DISTINCT tag AS _id FROM social_hash_tags WHERE tag LIKE ? ORDER BY tag",
                new String[]{(prefix == null ? "" : prefix) + "%"});
    }

    private List<String> readColumn(String sql, String arg) {
        List<String> values = new ArrayList<String>();
        Cursor c = getDatabase().rawQuery(sql, new String[]{arg});
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }
}
