package com.pritelor.multievent.view;

import com.pritelor.multievent.listing.SectionKey;
import com.pritelor.multievent.store.EventRecord;

/**
 * Turns event records and section keys into the rows an event list shows.
 */
public interface EventView {
  EventListItem toItem(EventRecord eventRecord);

  EventListItem toHeader(SectionKey sectionKey);
}
