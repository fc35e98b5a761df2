/*
 * Feeds recently viewed events: records whose access timestamp falls after the current calendar
 * time minus a configured limit, sorted by the option's comparator and optionally sectioned.
 * observeAll uses sort type 3, and both the comparator provider and the section provider are taken
 * from the provider once, at construction.
 */
package com.pritelor.multievent.listing;

import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.store.EventRecord;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Calendar;
import java.util.Date;

public class UpcomingFilter implements EventFeed {
  private final MultiEventProvider component;
  private final Calendar calendar;
  private final ComparatorProvider comparators;
  private final SectionProvider sectionProvider;

  /**
   * The calendar is read once on each call to recentlyViewedEvents, so "now" stays fixed while the
   * returned events are observed.
   */
  public UpcomingFilter(MultiEventProvider component, Calendar calendar) {
    this.component = component;
    this.calendar = calendar;
    comparators = this.component.createComparatorProvider();
    sectionProvider = this.component.createSectionProvider();
  }

  @Override public Single<Boolean> observeEmpty() {
    return component.getRepository().sync();
  }

  @Override public Flowable<EventRecord> observeAll() {
    return recentlyViewedEvents(new SortOption(3));
  }

  public Flowable<EventRecord> recentlyViewedEvents(SortOption sortOption) {
    final long bufferTimeMillis = component.getSettings().getRecentlyViewedLimitMillis();
    // With the calendar at 10:00 and a two-hour limit, the cutoff is 08:00: a record accessed at
    // 08:30 stays, while one accessed at 08:00 or earlier, or with no timestamp, is dropped.
    final long nowMillis = calendar.getTimeInMillis() - bufferTimeMillis;

    final Date now = new Date(nowMillis);

    // Reads getEvents, not the cached stream that EventRepository uses.
    return component.getRepository().getEvents()
        .filter((EventRecord eventRecord) -> accessedAfter(now, eventRecord))
        .sorted(comparators.comparatorFor(sortOption));
  }

  private static boolean accessedAfter(Date now, EventRecord eventRecord) throws Exception {
    final Date accessTimestamp = eventRecord.getAccessTimestamp();
    return accessTimestamp != null
        && accessTimestamp.after(now);
  }

  @Override public Flowable<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> upcomingSections(
      SortOption sortOption) {
    // Sections see only the filtered, sorted records.
    return recentlyViewedEvents(sortOption)
        .compose(sectionProvider.createSections(sortOption));
  }
}
