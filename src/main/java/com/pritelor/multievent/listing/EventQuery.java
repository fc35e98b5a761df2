package com.pritelor.multievent.listing;

import com.pritelor.multievent.store.EventRecord;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Read access to events. In EventRepository, searchEvents and findById both match on the record
 * id.
 */
public interface EventQuery {

  Flowable<EventRecord> searchEvents(String search);

  Single<Boolean> observeEmpty();

  Flowable<EventRecord> observeAll();

  Flowable<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>>
      sectionedEvents(SortOption sortOption);

  Maybe<EventRecord> findById(String eventId);
}
