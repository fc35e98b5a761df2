package com.pritelor.multievent.listing;

/**
 * How a listing is ordered and sectioned. The type numbers are read by SortComparatorFactory and
 * SectionTransformer, which give them different meanings (see there).
 */
public class SortOption {
  private final int type;

  public SortOption(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
