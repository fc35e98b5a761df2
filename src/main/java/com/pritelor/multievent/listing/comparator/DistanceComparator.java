/*
 * Compares events by the distance in metres that Location.distanceBetween computes from a point
 * fixed at construction. Nothing is cached, so each comparison computes both distances again.
 */
package com.pritelor.multievent.listing.comparator;

import android.location.Location;

import com.pritelor.multievent.store.EventRecord;

import java.util.Comparator;

/**
 * Orders event records by their distance from a point, nearest first.
 */
public class DistanceComparator implements Comparator<EventRecord> {
  private final double latitude;
  private final double longitude;

  public DistanceComparator(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override public int compare(EventRecord o1, EventRecord o2) {
    return Float.compare(distanceTo(o1), distanceTo(o2));
  }

  private float distanceTo(EventRecord eventRecord) {
    // distanceBetween writes the distance into results[0]. A one-element array is enough because
    // the bearings are only written when the array is longer.
    final float[] results = new float[1];
    Location.distanceBetween(latitude, longitude,
        eventRecord.getLatitude(), eventRecord.getLongitude(), results);
    return results[0];
  }
}
