/*
 * Answers event queries from the provider's repository cache: all records, sorted or sectioned
 * records, and lookups by id. Sorting uses a comparator chosen by the sort option, and sectioning
 * composes that sorted stream with a section transformer built for the same option.
 */
package com.pritelor.multievent.listing;

import android.text.TextUtils;

import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.store.EventRecord;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public class EventRepository implements EventQuery {
  private final MultiEventProvider component;
  private final ComparatorProvider comparators;

  public EventRepository(MultiEventProvider component) {
    this.component = component;
    comparators = this.component.createComparatorProvider();
  }

  @Override
  public Single<Boolean> observeEmpty() {
    return component.getRepository().sync();
  }

  @Override
  public Flowable<EventRecord> observeAll() {
    return component.getRepository().getCachedEvents();
  }

  public Flowable<EventRecord> sortedEvents(SortOption sortOption) {
    return observeAll()
        .sorted(comparators.comparatorFor(sortOption));
  }

  @Override
  public Flowable<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> sectionedEvents(
      SortOption sortOption) {
    // Sorting runs before grouping, and sorted emits only after the cached stream completes, so
    // each section receives its records already in order.
    return sortedEvents(sortOption)
        .compose(component.createSectionProvider()
            .createSections(sortOption));
  }

  @Override
  public Flowable<EventRecord> searchEvents(String search) {
    // Null or empty text yields an empty stream without reading the cache.
    if (TextUtils.isEmpty(search)) {
      return Flowable.empty();
    }
    // The search string is matched exactly against the record id.
    return findById(search).toFlowable();
  }

  @Override public Maybe<EventRecord> findById(String eventId) {
    // Emits the first cached record whose id equals eventId, or completes empty when none does;
    // eventId must be non-null because equals is called on it.
    return component.getRepository().getCachedEvents()
        .filter((EventRecord eventRecord) -> matchesEventId(eventId, eventRecord))
        .firstElement();
  }

  private static boolean matchesEventId(String eventId, EventRecord eventRecord)
      throws Exception {
    return eventId.equals(eventRecord.getId());
  }
}
