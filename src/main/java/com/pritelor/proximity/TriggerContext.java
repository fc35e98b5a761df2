package com.pritelor.proximity;

/**
 * What the device senses, against which proximity triggers are matched.
 */
public interface TriggerContext {

    TriggerType getType();

    /**
     * @return whether the context takes triggers now
     */
    boolean isActive();

    /**
     * @return how long a dwell must last to match, in milliseconds
     */
    long getMinDwellTime();

    /**
     * @return whether a trigger of that signal strength may match
     */
    boolean allowsStrength(int strength);
}
