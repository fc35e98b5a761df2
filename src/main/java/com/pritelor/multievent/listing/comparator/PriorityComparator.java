package com.pritelor.multievent.listing.comparator;

import org.threeten.bp.ZonedDateTime;

/**
 * Orders start times from earliest to latest, comparing the instants so that events in different
 * zones fall in the order they really happen.
 */
public class PriorityComparator {
  public int compareTimes(ZonedDateTime t1, ZonedDateTime t2) {
    return t1.toInstant().compareTo(t2.toInstant());
  }
}
