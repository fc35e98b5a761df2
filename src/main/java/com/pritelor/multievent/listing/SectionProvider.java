/*
 * Supplies, per sort option, a transformer that splits an event stream into keyed section groups.
 */
package com.pritelor.multievent.listing;

import com.pritelor.multievent.store.EventRecord;

import io.reactivex.FlowableTransformer;

public interface SectionProvider {
  FlowableTransformer<EventRecord, io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> createSections(
      SortOption sortOption);
}
