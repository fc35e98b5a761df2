/*
 * A game tab carrying a single code string read from the "code" field. It is shown through
 * GameMyCodeFragment and parcelled as the GameTab fields followed by the code.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CodeEntry extends GameTab implements Parcelable {

    public static final Parcelable.Creator<CodeEntry> CREATOR = new Parcelable.Creator<CodeEntry>() {
        @Override
        public CodeEntry createFromParcel(Parcel in) {
            return new CodeEntry(in);
        }

        @Override
        public CodeEntry[] newArray(int size) {
            return new CodeEntry[size];
        }
    };
    private String code;

    public CodeEntry(JSONObject json) {
        super(json);
        code = json.optString("code");
    }

    public String getCode() {
        return code;
    }

    @Override
    public androidx.fragment.app.Fragment createFragment() {
        return GameMyCodeFragment.newInstance(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The private parcel constructor reads the code right after super(in), so this write must
        // stay after super.writeToParcel.
        dest.writeString(code);
    }

    private CodeEntry(Parcel in) {
        super(in);
        this.code = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
