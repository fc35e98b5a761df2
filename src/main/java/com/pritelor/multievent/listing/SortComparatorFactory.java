/*
 * Maps a sort option's type to an event comparator: 3 orders by access timestamp reversed, 2 by
 * title, 1 by distance from the option's coordinates, and any other type by start time. Each call
 * builds a fresh comparator.
 */
package com.pritelor.multievent.listing;

import com.pritelor.multievent.listing.comparator.DateComparator;
import com.pritelor.multievent.listing.comparator.DistanceComparator;
import com.pritelor.multievent.listing.comparator.NameComparator;
import com.pritelor.multievent.listing.comparator.PriorityComparator;
import com.pritelor.multievent.store.EventRecord;

import java.util.Comparator;

public class SortComparatorFactory implements ComparatorProvider {
  @Override public Comparator<EventRecord> comparatorFor(SortOption sortOption) {
    switch (sortOption.getType()) {
      case 3:
        return dateComparator();
      case 2:
        return nameComparator();
      case 1:
        return distanceComparator(sortOption);
      default:
        return priorityComparator();
    }
  }

  private Comparator<EventRecord> distanceComparator(SortOption sortOption) {
    // Type 1 needs a DistanceSortOption carrying latitude and longitude; otherwise comparatorFor
    // throws at once, before any sorting starts.
    if (sortOption instanceof DistanceSortOption) {
      DistanceSortOption filter = (DistanceSortOption) sortOption;
      return new DistanceComparator(filter.latitude, filter.longitude);
    } else {
      throw new IllegalArgumentException("DistanceComparator expects DistanceEventSort");
    }
  }

  private Comparator<EventRecord> dateComparator() {
    final DateComparator dateComparator = new DateComparator();
    return (o1, o2) -> compareDates(dateComparator, o1, o2);
  }

  private static int compareDates(
      DateComparator dateComparator, EventRecord o1, EventRecord o2) {
    // Arguments are swapped, so records come in the reverse of DateComparator's order of access
    // timestamps.
    return dateComparator.compareDates(
        o2.getAccessTimestamp(),
        o1.getAccessTimestamp());
  }

  private Comparator<EventRecord> nameComparator() {
    final NameComparator nameComparator = new NameComparator();
    return (o1, o2) -> compareNames(nameComparator, o1, o2);
  }

  private static int compareNames(
      NameComparator nameComparator, EventRecord o1, EventRecord o2) {
    // Titles go to NameComparator as they are, with no null or case handling here.
    return nameComparator.compareNames(o1.getTitle(), o2.getTitle());
  }

  private Comparator<EventRecord> priorityComparator() {
    final PriorityComparator priorityComparator = new PriorityComparator();
    return (o1, o2) -> comparePriorities(priorityComparator, o1, o2);
  }

  private static int comparePriorities(
      PriorityComparator priorityComparator, EventRecord o1, EventRecord o2) {
    // Arguments keep their order here, unlike comparePriority in SectionTransformer, which swaps
    // them.
    return priorityComparator.compareTimes(o1.getStartTime(), o2.getStartTime());
  }
}
