package com.pritelor.multievent.listing;

import com.pritelor.multievent.store.EventRecord;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Read access to events. In EventRepository, searchEvents and findByName both match on the record
 * id.
 */
public interface EventQuery {

  h_2<EventRecord> searchEvents(String search);

  z<Boolean> observeEmpty();

  h_2<EventRecord> observeAll();

  h_2<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>>
      sectionedEvents(SortOption sortOption);

  m_2<EventRecord> findByName(String name);
}
