/*
 * Immutable pairing of a numeric sort type with the label shown on its button, parcelable so the
 * current choice can be stored in a Bundle; equality covers both fields, so a copy read back from
 * a Parcel equals the original.
 */
package com.pritelor.multievent.view.sort;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sort option to show to the end user.
 */
public class SortOption implements Parcelable {
    private final int type;
    private final String label;

    public SortOption(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass()) return false;

        SortOption that = (SortOption) o;

        if( type != that.type ) return false;
        // A null label equals only another null label.
        return label != null ? label.equals(that.label) : that.label == null;

    }

    @Override
    public int hashCode() {
        int result = type;
        // Combines the same two fields as equals, so equal options hash alike.
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written int then string; the Parcel constructor must read them in that same
        // order.
        dest.writeInt(this.type);
        dest.writeString(this.label);
    }

    protected SortOption(Parcel in) {
        this.type = in.readInt();
        this.label = in.readString();
    }

    public static final Creator<SortOption> CREATOR = new Creator<SortOption>() {
        @Override
        public SortOption createFromParcel(Parcel source) {
            return new SortOption(source);
        }

        @Override
        public SortOption[] newArray(int size) {
            return new SortOption[size];
        }
    };
}
