/*
 * Turns each non-empty query string into the events whose title or city contains it, ignoring
 * case, by scanning the event stream obtained once from the provider's EventQuery.
 */
package com.pritelor.multievent.listing;

import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.store.EventRecord;
import com.selbero.azimov.util.AppUtil;

import io.reactivex.Flowable;

public class TextSearchTransformer implements EventSearch {
  private final Flowable<EventRecord> events;

  public TextSearchTransformer(MultiEventProvider component) {
    events = component.createEventQuery()
        .observeAll();
  }

  @Override public org.reactivestreams.Publisher<EventRecord> apply(Flowable<String> queryObservable) {
    // flatMap merges the results of every query without cancelling earlier ones, so matches for
    // successive queries can interleave.
    return queryObservable
        .filter((io.reactivex.functions.Predicate<String>) AppUtil::isNotEmpty)
        .flatMap(this::searchByText);
  }

  public Flowable<EventRecord> searchByText(String query) {
    final String lowercaseQuery = query.toLowerCase();
    // Filters on io-scheduler rails; sequential merges them, so output order need not follow the
    // source order.
    return events
        .parallel()
        .runOn(io.reactivex.schedulers.Schedulers.io())
        .filter((EventRecord eventRecord) -> matchesQuery(lowercaseQuery, eventRecord))
        .sequential();
  }

  private boolean matchesQuery(String lowercaseQuery, EventRecord eventRecord)
      throws Exception {
    return containsQuery(lowercaseQuery, eventRecord);
  }

  private boolean containsQuery(String lowercaseQuery, EventRecord eventRecord) {
    String title = eventRecord.getTitle();
    String city = eventRecord.getCity();
    // Lower-cases with the default locale; the query "ber" matches a city "Berlin" or a title
    // "Oktoberfest".
    return (AppUtil.isNotEmpty(title)
        && title.toLowerCase().contains(lowercaseQuery))
        || (AppUtil.isNotEmpty(city)
        && city.toLowerCase().contains(lowercaseQuery));
  }
}
