/*
 * Keys a section by a display label and an ordering rank; sorting uses only the rank, while
 * equality needs both rank and label.
 */
package com.pritelor.multievent.listing;

public class SectionKey implements Comparable {
  private final String label;
  private final int order;

  /**
   * Throws ClassCastException for anything but a SectionKey.
   */
  @Override public int compareTo(Object sectionKey) {
    return compareOrder((SectionKey) sectionKey);
  }

  public SectionKey(String label) {
    this.label = label;
    order = 0;
  }

  public SectionKey(String label, int order) {
    this.label = label;
    this.order = order;
  }

  public String getLabel() {
    return label;
  }

  public int compareOrder(SectionKey that) {
    return Integer.compare(this.order, that.order);
  }

  @Override public boolean equals(Object that) {
    if (that == this) {
      return true;
    }
    if (that == null || getClass() != that.getClass()) {
      return false;
    }
    final SectionKey sectionKey = (SectionKey) that;
    // Hashing by label alone stays consistent with this, since equal keys always share a label;
    // ("A", 0) and ("A", 1) differ yet hash alike.
    return order != sectionKey.order ? false : label.equals(sectionKey.label);
  }

  @Override public int hashCode() {
    return label != null ? label.hashCode() : 0;
  }
}
