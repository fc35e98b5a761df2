/*
 * Base for queued work items that carry a priority, a key and a creation time. Tasks compare by
 * creation time, so earlier-created tasks sort first, and two tasks are equal when their
 * getIdentity values match.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.model.ItemState;

public abstract class PrioritizedTask implements Comparable, Runnable {

    private ItemState state = ItemState.NONE;

    private Integer initialPriority;

    private Integer priority;

    private long timestamp;

    private String key;

    @Override
    public int compareTo(Object another) {
        return this.compareTimestamps((PrioritizedTask) another);
    }

    public PrioritizedTask(int priority) {
        this.initialPriority = priority;
        this.timestamp = System.currentTimeMillis();
    }

    public PrioritizedTask() {
        this(0);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof PrioritizedTask)) return false;

        PrioritizedTask that = (PrioritizedTask) object;

        String thisId = this.getIdentity();
        // A null identity is never equal to anything, even another null identity; hashCode needs a
        // non-null identity.
        return thisId != null && thisId.equals(that.getIdentity());
    }

    @Override
    public int hashCode() {
        return getIdentity().hashCode();
    }

    public final int getPriority() {
        // The constructor's priority holds until setPriority is called.
        return priority == null ? initialPriority : priority;
    }

    protected final void setPriority(int priority) {
        this.priority = priority;
    }

    public final String getKey() {
        return key;
    }

    protected final void setKey(String key) {
        this.key = key;
    }

    public abstract String getIdentity();

    public int compareTimestamps(PrioritizedTask other) {
        if (other == null) return -1;
        // Example: a task made at 1000 ms compared with one made at 1200 ms gives -200, so the
        // older task orders first.
        return (int) (timestamp - other.timestamp);
    }

    protected abstract void onComplete(boolean success);

}
