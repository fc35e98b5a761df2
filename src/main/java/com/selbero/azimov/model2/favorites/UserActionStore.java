package com.selbero.azimov.model2.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.data.favorites.DbModel;
import com.selbero.azimov.model2.StorageUtils;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Game actions of the user (e.g. app open, banner click) waiting to be uploaded, in UserActions of
 * the user data DB.
 */
public class UserActionStore extends DbModel {

    /**
     * Stores an action with its data (as a JSON object, none when null) and the current time.
     */
    public static void trackEvent(String actionKey, Map<String, Object> data) {
        ContentValues values = new ContentValues();
        values.put("pid", StorageUtils.getPid());
        values.put("action_key", actionKey);
        values.put("meta", data == null ? null : new JSONObject(data).toString());
        getDatabase().insert("UserActions", null, values);
    }

    /**
     * The actions not uploaded yet: _id, action_key, meta, timestamp. The caller closes it.
     */
    public static Cursor getPendingCursor() {
        return getDatabase().query("UserActions", new String[]{"_id", "action_key", "meta", "timestamp"},
                "pid = ? AND synced = 0", new String[]{StorageUtils.getPid()}, null, null, "_id");
    }

    public static void markSynced(Collection<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // The ids are joined into the SQL text.
        getDatabase().update("UserActions", values, "_id IN (" + TextUtils.join(",", ids) + ")", null);
    }
}
