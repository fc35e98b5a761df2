/*
 * Base type for a game tab described by JSON with a label and a key; subclasses supply the
 * fragment that shows the tab. Tab fragments compare the key to decide which updates to apply, and
 * both fields are parceled in a fixed order.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public abstract class GameTab implements Parcelable {

    private String label;
    private String key;

    /**
     * optString turns a missing label or key into an empty string rather than null.
     */
    public GameTab(final JSONObject jsonObject) {
        this.label = jsonObject.optString("label");
        this.key = jsonObject.optString("key");
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public abstract androidx.fragment.app.Fragment createFragment();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.key);
    }

    /**
     * Reads the label and then the key, the same order writeToParcel writes them, so changing one
     * order requires changing the other.
     */
    protected GameTab(Parcel in) {
        this.label = in.readString();
        this.key = in.readString();
    }

}
