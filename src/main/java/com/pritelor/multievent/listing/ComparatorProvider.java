package com.pritelor.multievent.listing;

import com.pritelor.multievent.store.EventRecord;

import java.util.Comparator;

/**
 * Gives the order of event records for a sort option, as in SortComparatorFactory.
 */
public interface ComparatorProvider {
  Comparator<EventRecord> comparatorFor(SortOption sortOption);
}
