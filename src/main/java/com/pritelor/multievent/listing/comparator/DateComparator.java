package com.pritelor.multievent.listing.comparator;

import java.util.Date;

/**
 * Orders dates from earliest to latest. A missing date counts as earlier than any date.
 */
public class DateComparator {
  public int compareDates(Date d1, Date d2) {
    if (d1 == null) {
      return d2 == null ? 0 : -1;
    }
    if (d2 == null) {
      return 1;
    }
    return d1.compareTo(d2);
  }
}
