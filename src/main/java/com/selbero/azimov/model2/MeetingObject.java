package com.selbero.azimov.model2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A meeting of the user (from the meetings API or a personal time entry), kept in the meetings
 * table of the user data DB. The serial is the meeting id when that is a number, else a number
 * derived from it; the id itself is kept in meeting_id.
 */
public class MeetingObject extends DataObject {

    private static final String TAG = "MeetingObject";

    public static final String TABLE = "meetings";

    /**
     * The columns of the meetings table; a cursor over all of them, in this order, builds a
     * MeetingObject.
     */
    public enum Column {
        _id,
        meeting_id,
        name,
        start_time,
        end_time,
        picture,
        location,
        description,
        extras
    }

    private String meetingId;
    private Date startTime;
    private Date endTime;
    private String picture;
    private String location;
    private String description;
    private JSONObject extras = new JSONObject();

    public MeetingObject(long serial) {
        super(serial);
    }

    /**
     * A meeting built from its id; its fields are set by the caller.
     */
    public MeetingObject(String meetingId) {
        super(toSerial(meetingId));
        this.meetingId = meetingId;
        loaded = true;
    }

    /**
     * A meeting read from a cursor over every Column.
     */
    public MeetingObject(Cursor c) {
        super(c.getLong(Column._id.ordinal()));
        readRow(c);
        loaded = true;
    }

    private static long toSerial(String meetingId) {
        if (TextUtils.isEmpty(meetingId)) {
            return -1;
        }
        try {
            return Long.parseLong(meetingId);
        } catch (NumberFormatException e) {
            return meetingId.hashCode() & 0xffffffffL;
        }
    }

    private void readRow(Cursor c) {
        meetingId = c.getString(Column.meeting_id.ordinal());
        name = c.getString(Column.name.ordinal());
        startTime = DateUtil.parseDatetime(c.getString(Column.start_time.ordinal()));
        endTime = DateUtil.parseDatetime(c.getString(Column.end_time.ordinal()));
        picture = c.getString(Column.picture.ordinal());
        location = c.getString(Column.location.ordinal());
        description = c.getString(Column.description.ordinal());
        String json = c.getString(Column.extras.ordinal());
        try {
            extras = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            extras = new JSONObject();
        }
    }

    private static SQLiteDatabase userDatabase() {
        return UserDatabase.getInstance().getWritableDatabase();
    }

    @Override
    protected void loadFields() {
        Cursor c = userDatabase().query(TABLE, columnNames(), "_id = ?",
                new String[]{String.valueOf(getSerial())}, null, null, null);
        try {
            if (c.moveToFirst()) {
                readRow(c);
            }
        } finally {
            c.close();
        }
    }

    private static String[] columnNames() {
        Column[] columns = Column.values();
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].name();
        }
        return names;
    }

    /**
     * Stores the meeting, replacing the stored row of the same serial.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put(Column._id.name(), getSerial());
        values.put(Column.meeting_id.name(), meetingId);
        values.put(Column.name.name(), name);
        values.put(Column.start_time.name(), DateUtil.formatDatetime(startTime));
        values.put(Column.end_time.name(), DateUtil.formatDatetime(endTime));
        values.put(Column.picture.name(), picture);
        values.put(Column.location.name(), location);
        values.put(Column.description.name(), description);
        values.put(Column.extras.name(), extras.toString());
        userDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    @Override
    public String getType() {
        return "meeting";
    }

    @Override
    public String getShortType() {
        return "meeting";
    }

    @Override
    public String getTag() {
        return "/meeting";
    }

    @Override
    public String getName() {
        return super.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartTime() {
        ensureLoaded();
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        ensureLoaded();
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getPicture() {
        ensureLoaded();
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLocation() {
        ensureLoaded();
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        ensureLoaded();
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Keeps an extra value with the meeting, e.g. "meeting_type".
     */
    public void putExtra(String key, String value) {
        try {
            extras.put(key, value);
        } catch (JSONException e) {
            Logger.warn(TAG, "putExtra " + key, e);
        }
    }

    /**
     * The resource name of the meeting's own top right icon, or null when it has none.
     */
    public String getTopRightIcon() {
        ensureLoaded();
        return extras.has("top_right_icon") ? extras.optString("top_right_icon") : null;
    }
}
