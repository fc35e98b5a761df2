/*
 * Immutable Trigger implementation that can be passed through Android Parcels. The Parcel
 * constructor and writeToParcel must keep the same field order, and CREATOR rebuilds instances
 * through that constructor. matches decides whether the trigger fits a TriggerContext, with an
 * extra dwell-time and strength check for DWELL triggers.
 */
package com.pritelor.trigger;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.proximity.TriggerContext;
import com.pritelor.proximity.TriggerStrength;
import com.pritelor.proximity.TriggerType;

public class ParcelableTrigger implements Trigger {

    /**
     * Declared with the raw Creator type. createFromParcel and newArray delegate to the typed
     * helpers below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return arrayOf(size);
        }

        public ParcelableTrigger fromParcel(Parcel in) {
            return new ParcelableTrigger(in);
        }

        public ParcelableTrigger[] arrayOf(int size) {
            return new ParcelableTrigger[size];
        }
    };

    private final String triggerId;
    private final TriggerType type;
    private final TriggerStrength strength;
    private final long triggerTime;
    private final long dwellTime;
    private final String label;

    public ParcelableTrigger(String triggerId, TriggerType type,
                             TriggerStrength strength, long triggerTime,
                             long dwellTime, String label) {
        this.triggerId = triggerId;
        this.type = type;
        this.strength = strength;
        this.triggerTime = triggerTime;
        this.dwellTime = dwellTime;
        this.label = label;
    }

    @Override
    public String toString() {
        // Leaves out the dwell time and the label.
        return "id: " + triggerId + " type: " + type
                + " trigger_time: " + triggerTime
                + " strength: " + strength;
    }

    @Override
    public String getId() {
        return triggerId;
    }

    @Override
    public TriggerType getType() {
        return type;
    }

    @Override
    public TriggerStrength getStrength() {
        return strength;
    }

    @Override
    public long getTriggerTime() {
        return triggerTime;
    }

    @Override
    public long getDwellTime() {
        return dwellTime;
    }

    @Override
    public String getLabel() {
        return label;
    }

    private int getStrengthValue() {
        // A null strength counts as 0 when the context is asked whether it allows it.
        return strength == null ? 0 : strength.getValue();
    }

    // Dwell triggers additionally require enough dwell time and an accepted strength.
    @Override
    public boolean matches(TriggerContext triggerContext) {
        // Example: a DWELL trigger with dwellTime 30000 fails against a context whose minimum is
        // 60000. Any other type needs only a matching type and an active context, and a null type
        // never matches.
        return type != null
                && type.equals(triggerContext.getType())
                && triggerContext.isActive()
                && (!TriggerType.DWELL.equals(type) || (
                dwellTime >= triggerContext.getMinDwellTime()
                      && triggerContext.allowsStrength(getStrengthValue())));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no contents flags are reported.
        return 0;
    }

    public ParcelableTrigger(Parcel in) {
        triggerId = in.readString();
        // The type travels as its enum name; a name with no matching constant makes valueOf throw.
        type = TriggerType.valueOf(in.readString());
        strength = in.readParcelable(TriggerStrength.class.getClassLoader());
        triggerTime = in.readLong();
        dwellTime = in.readLong();
        label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(triggerId);
        // type must be non-null here, because name() is called on it.
        out.writeString(type.name());
        out.writeParcelable(strength, flags);
        out.writeLong(triggerTime);
        out.writeLong(dwellTime);
        out.writeString(label);
    }
}
