/*
 * Stand-in for Google Play services' com.google.android.gms.vision.Detector: finds items (here
 * barcodes) in camera frames and hands them to its processor. Play services' vision module is not
 * here, so the stand-in detectors report that they are not operational and find nothing.
 */
package com.google.android.gms.vision;

public abstract class Detector<T> {

    /** Receives what a detector finds. */
    public interface Processor<T> {
        void release();
    }

    /** The items found in one frame. */
    public static class Detections<T> {
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** False: the detection engine that Play services downloads is not here. */
    public boolean isOperational() {
        return false;
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }
}
