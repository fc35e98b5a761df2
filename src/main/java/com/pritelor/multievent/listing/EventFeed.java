package com.pritelor.multievent.listing;

import com.pritelor.multievent.store.EventRecord;

import io.a.h_2;
import io.a.z;

/**
 * A feed of upcoming records, with an optional split into sections by sort option.
 */
public interface EventFeed {
  z<Boolean> observeEmpty();

  h_2<EventRecord> observeAll();

  h_2<io.a.d.b_2<SectionKey, EventRecord>>
      upcomingSections(SortOption sortOption);
}
