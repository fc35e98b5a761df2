package com.selbero.azimov.t;

import android.content.ContentValues;

import com.selbero.azimov.model.DataObjectType;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend who shares a schedule, as the friend share sync returns it: the friend's social
 * network id, the friend's attendee (user) id, and the items the friend has favourited.
 */
public class ShareableFriend {

    private final String friendId;

    private String userId;

    private final List<DataObjectType> types = new ArrayList<>();

    private final List<String> ids = new ArrayList<>();

    public ShareableFriend(String friendId) {
        this.friendId = friendId;
    }

    public void addSharedObject(DataObjectType type, String id) {
        types.add(type);
        ids.add(id);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the id the friend is stored under in the Friends table (the social network id)
     */
    public String getFriendId() {
        return friendId;
    }

    /**
     * Replaces the friend's stored favourites with the shared items and links the friend to the
     * attendee, when the attendee id is known.
     */
    public void save(SQLiteDatabase db) {
        db.delete("Favorites", "friend_sn_id = ?", new String[]{friendId});
        for (int i = 0; i < ids.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("serial", ids.get(i));
            values.put("table_name", types.get(i).getTableName());
            values.put("friend_sn_id", friendId);
            db.insertWithOnConflict("Favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        if (userId != null) {
            ContentValues link = new ContentValues();
            link.put("attendee_id", userId);
            link.put("social_network_id", friendId);
            db.insertWithOnConflict("friend_attendee_links", null, link, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
