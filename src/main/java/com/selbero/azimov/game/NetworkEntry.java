/*
 * A game tab listing attendee ids read from the "attendees" JSON array, shown through
 * GameMyNetworkFragment. The list stays null when the array is absent. The parcel carries it as a
 * serializable after the GameTab fields, and the private parcel constructor reads it back in that
 * order, so a null list comes back as null.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbero.azimov.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkEntry extends GameTab implements Parcelable {

    private ArrayList<Integer> attendeeIds;

    public NetworkEntry(JSONObject json) {
        super(json);
        JSONArray jsonAttendees = json.optJSONArray("attendees");
        if (jsonAttendees != null) {
            attendeeIds = AppUtil.jsonToIntegerList(jsonAttendees);
        }
    }

    public ArrayList<Integer> getAttendeeIds() {
        return attendeeIds;
    }

    /**
     * Creates the associated fragment
     *
     * @return the fragment
     */
    @Override
    public androidx.fragment.app.Fragment createFragment() {
        return GameMyNetworkFragment.newInstance(this);
    }

    public static final Parcelable.Creator<NetworkEntry> CREATOR = new Parcelable.Creator<NetworkEntry>() {
        @Override
        public NetworkEntry createFromParcel(Parcel in) {
            return new NetworkEntry(in);
        }

        @Override
        public NetworkEntry[] newArray(int size) {
            return new NetworkEntry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must follow super.writeToParcel, matching the read order in the parcel constructor
        // below.
        dest.writeSerializable(attendeeIds);
    }

    private NetworkEntry(Parcel in) {
        super(in);
        // Unchecked cast: the value read must be the ArrayList written by writeToParcel.
        attendeeIds = (ArrayList<Integer>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
