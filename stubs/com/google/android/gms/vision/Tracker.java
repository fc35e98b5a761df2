/*
 * Stand-in for Google Play services' com.google.android.gms.vision.Tracker: follows one detected item
 * over frames. Play services' vision module is not here; the stand-in detectors find nothing, so no
 * tracker is ever told of an item.
 */
package com.google.android.gms.vision;

public class Tracker<T> {

    /** Told that the item moved or changed in a later frame. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }
}
