package com.pritelor.multievent.listing;

import com.pritelor.multievent.store.EventRecord;

import io.a.l_2;

/**
 * Gives, for a sort option, how event records are keyed into labeled sections.
 */
public interface SectionProvider {
  l_2<EventRecord, io.a.d.b_2<SectionKey, EventRecord>> createSections(
      SortOption sortOption);
}
