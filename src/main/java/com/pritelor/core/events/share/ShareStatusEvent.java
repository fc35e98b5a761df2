package com.pritelor.core.events.share;

/**
 * Posted on the event bus when the user turned sharing of the schedule on or off.
 */
public class ShareStatusEvent {

    private final boolean enabled;

    /**
     * @param enabled whether the schedule is shared now
     */
    public ShareStatusEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
