/*
 * Contract for a parcelable trigger: its identity, type, strength, timing and label, plus matches,
 * which tests it against a TriggerContext.
 */
package com.pritelor.trigger;

import android.os.Parcelable;

import com.pritelor.proximity.TriggerContext;
import com.pritelor.proximity.TriggerStrength;
import com.pritelor.proximity.TriggerType;

public interface Trigger extends Parcelable {

    String getId();

    TriggerType getType();

    TriggerStrength getStrength();

    long getTriggerTime();

    long getDwellTime();

    String getLabel();

    boolean matches(TriggerContext triggerContext);
}
