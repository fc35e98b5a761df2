/*
 * Wraps one int signal strength in an immutable value that can be passed as a Parcel, writing and
 * reading just that int.
 */
package com.pritelor.proximity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signal strength a proximity trigger needs.
 */
public class TriggerStrength implements Parcelable {

    private final int value;

    public TriggerStrength(int value) {
        this.value = value;
    }

    /**
     * Reads back the single int that writeToParcel wrote; both must keep the same fields in the
     * same order.
     */
    protected TriggerStrength(Parcel in) {
        value = in.readInt();
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    /**
     * Android looks this field up to unparcel the type; createFromParcel hands the parcel to the
     * protected constructor.
     */
    public static final Creator<TriggerStrength> CREATOR = new Creator<TriggerStrength>() {
        @Override
        public TriggerStrength createFromParcel(Parcel in) {
            return new TriggerStrength(in);
        }

        @Override
        public TriggerStrength[] newArray(int size) {
            return new TriggerStrength[size];
        }
    };
}
