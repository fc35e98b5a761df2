package com.pritelor.multievent.listing;

/**
 * Sort type 1: by distance from the given point, nearest first.
 */
public class DistanceSortOption extends SortOption {
  public final double latitude;
  public final double longitude;

  public DistanceSortOption(double latitude, double longitude) {
    super(1);
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
