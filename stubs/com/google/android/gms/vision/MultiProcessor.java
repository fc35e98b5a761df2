/*
 * Stand-in for Google Play services' com.google.android.gms.vision.MultiProcessor: a detector's
 * processor that gives each detected item a Tracker from its Factory. Play services' vision module is
 * not here; the stand-in detectors find nothing, so no tracker is made.
 */
package com.google.android.gms.vision;

public class MultiProcessor<T> implements Detector.Processor<T> {

    /** Makes the tracker for a newly detected item. */
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    /** Builds a MultiProcessor over a factory. */
    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }

    private final Factory<T> factory;

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void release() {
    }
}
