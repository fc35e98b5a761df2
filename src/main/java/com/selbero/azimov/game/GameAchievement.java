/*
 * Holds an achievement's optional unlock time, count and points, built from a JSON object and
 * passed between Android components as a Parcelable. Keys missing from the JSON leave their fields
 * null. The Parcel form writes count, then points, then the date as epoch milliseconds, and the
 * private constructor must read them back in that same order.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbero.azimov.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class GameAchievement implements Parcelable {
    private Date unlockedDate;
    private Integer count;
    private Integer points;

    public GameAchievement(JSONObject object) {
        if (object.has("unlocked_timestamp")) {
            // The timestamp is parsed only when the key is present; otherwise unlockedDate stays
            // null.
            unlockedDate = DateUtil.DateWrapper.fromIso8601String(object.optString("unlocked_timestamp")).getDate();
        }

        // The has() check keeps a missing key as null instead of the 0 that optInt would return.
        count = object.has("count") ? object.optInt("count") : null;
        points = object.has("points") ? object.optInt("points") : null;
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(count);
        parcel.writeValue(points);
        // A null date is written as -1, and the reading constructor turns -1 back into null.
        parcel.writeLong(unlockedDate != null ? unlockedDate.getTime() : -1L);
    }

    public static final Creator<GameAchievement> CREATOR = new Creator<GameAchievement>() {
        @Override
        public GameAchievement createFromParcel(Parcel parcel) {
            return new GameAchievement(parcel);
        }

        @Override
        public GameAchievement[] newArray(int size) {
            return new GameAchievement[size];
        }
    };

    private GameAchievement(Parcel parcel) {
        // readValue returns null for a value that was written as null, so absent counts and points
        // survive the round trip.
        count = (Integer) parcel.readValue(Integer.class.getClassLoader());
        points = (Integer) parcel.readValue(Integer.class.getClassLoader());
        long date = parcel.readLong();
        unlockedDate = date == -1 ? null : new Date(date);
    }
}
