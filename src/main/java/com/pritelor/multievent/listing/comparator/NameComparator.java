package com.pritelor.multievent.listing.comparator;

/**
 * Orders names alphabetically, ignoring case. A missing name sorts after every name.
 */
public class NameComparator {
  public int compareNames(String n1, String n2) {
    if (n1 == null) {
      return n2 == null ? 0 : 1;
    }
    if (n2 == null) {
      return -1;
    }
    return n1.compareToIgnoreCase(n2);
  }
}
