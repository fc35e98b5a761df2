/*
 * Exposes events as streams: an emptiness check, every record, and records grouped into keyed
 * sections for a chosen sort.
 */
package com.pritelor.multievent.listing;

import com.pritelor.multievent.store.EventRecord;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface EventFeed {
  Single<Boolean> observeEmpty();

  Flowable<EventRecord> observeAll();

  Flowable<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>>
      upcomingSections(SortOption sortOption);
}
