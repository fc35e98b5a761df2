/*
 * Turns an event stream into keyed section groups according to the sort type: four date sections,
 * first-letter sections, or a single unkeyed group. Date sections use labels from SectionLabels
 * and a DateMapper clock queried in each event's zone; the past section is re-sorted internally,
 * and groups are ordered by key rank. Letter sections are ordered by comparing their labels with
 * NameComparator.
 */
package com.pritelor.multievent.listing;

import com.pritelor.multievent.SectionLabels;
import com.pritelor.multievent.listing.comparator.NameComparator;
import com.pritelor.multievent.listing.comparator.PriorityComparator;
import com.pritelor.multievent.store.EventRecord;
import com.selbero.azimov.util.AppUtil;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import java.util.Comparator;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class SectionTransformer implements SectionProvider {
  /**
   * Supplies the current date-time for a zone; dateSectionKey takes its local date as today for
   * each event.
   */
  public interface DateMapper {
    ZonedDateTime invoke(ZoneId zone);
  }

  private final SectionLabels component;
  private final DateMapper dateMapper;

  public SectionTransformer(SectionLabels component, DateMapper dateMapper) {
    this.component = component;
    this.dateMapper = dateMapper;
  }

  @Override public FlowableTransformer<EventRecord, io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> createSections(
      SortOption sortOption) {
    final int sortType = sortOption.getType();
    // 0: date based sections, 2: alphabetical sections, anything else: no sections
    if (sortType == 0) {
      return dateSections();
    } else if (sortType == 2) {
      return alphabeticalSections();
    } else {
      return plainSections();
    }
  }

  private FlowableTransformer<EventRecord, io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> alphabeticalSections() {
    return this::buildSections;
  }

  private org.reactivestreams.Publisher<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> buildSections(
      Flowable<EventRecord> eventRecordFlowable) {
    // sorted collects every group before emitting, so no section appears until the upstream
    // completes.
    return eventRecordFlowable.groupBy(sectionKeyFunction())
        .sorted(sectionComparator());
  }

  private io.reactivex.functions.Function<EventRecord, SectionKey> sectionKeyFunction() {
    // One shared "#" key per application of the transformer collects every title that does not
    // start with a letter.
    final SectionKey unknownSection = new SectionKey("#");
    return eventRecord -> sectionKeyOf(unknownSection, eventRecord);
  }

  /**
   * Keys by the first character upper-cased in the default locale: "concert" goes to "C", "élan"
   * to "É", while "42nd Street" and any title failing AppUtil.isNotEmpty go to "#". All these keys
   * carry rank 0, so only the label tells them apart.
   */
  private static SectionKey sectionKeyOf(
      SectionKey unknownSection, EventRecord eventRecord) throws Exception {
    String title = eventRecord.getTitle();
    // A title that fails AppUtil.isNotEmpty also gets the "#" key.
    if (AppUtil.isNotEmpty(title)) {
      char firstChar = title.charAt(0);
      if (Character.isLetter(firstChar)) {
        return new SectionKey(String.valueOf(firstChar).toUpperCase());
      } else {
        return unknownSection;
      }
    }
    return unknownSection;
  }

  private Comparator<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> sectionComparator() {
    final NameComparator nameComparator = new NameComparator();
    // Orders letter sections by their labels; where "#" lands depends on NameComparator.
    return (o1, o2) -> compareSectionLabels(nameComparator, o1, o2);
  }

  private static int compareSectionLabels(NameComparator nameComparator,
      io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord> o1, io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord> o2) {
    return nameComparator.compareNames(o1.getKey().getLabel(), o2.getKey().getLabel());
  }

  private FlowableTransformer<EventRecord, io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> dateSections() {
    // Ranks 0 to 3 fix the section order featured, happening, upcoming, past; labels are read
    // once, when the transformer is created.
    SectionKey featuredKey = new SectionKey(component.getFeaturedLabel(), 0);
    SectionKey happeningKey = new SectionKey(component.getHappeningLabel(), 1);
    SectionKey upcomingKey = new SectionKey(component.getUpcomingLabel(), 2);
    SectionKey pastKey = new SectionKey(component.getPastLabel(), 3);

    return upstream ->
        buildDateSections(featuredKey, pastKey, upcomingKey, happeningKey, upstream);
  }

  private org.reactivestreams.Publisher<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> buildDateSections(
      SectionKey featuredKey, SectionKey pastKey, SectionKey upcomingKey, SectionKey happeningKey,
      Flowable<EventRecord> eventRecordFlowable) {
    // Groups by date section, replaces only the past group with a re-sorted copy, then orders
    // groups by rank; the final sorted waits for upstream completion.
    return eventRecordFlowable
        .groupBy((EventRecord eventRecord) -> dateSectionKey(featuredKey, pastKey, upcomingKey, happeningKey, eventRecord))
        .flatMap((io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord> group) -> fixedSectionKey(pastKey, group))
        .sorted(SectionTransformer::compareSectionKeys);
  }

  /**
   * Featured wins over any date. Whole days are compared: with today as day 10, an event ending on
   * day 9 is past, one starting on day 11 is upcoming, and one spanning days 8 to 12, or ending on
   * day 10, is happening.
   */
  private SectionKey dateSectionKey(SectionKey featuredKey, SectionKey pastKey,
      SectionKey upcomingKey, SectionKey happeningKey, EventRecord eventRecord) throws Exception {
    if (eventRecord.isFeatured()) {
      return featuredKey;
    }

    // Determine grouping
    final org.threeten.bp.LocalDate today =
        dateMapper.invoke(eventRecord.getZone()).toLocalDate();
    final org.threeten.bp.LocalDate startDay = eventRecord.getStartTime().toLocalDate();
    final org.threeten.bp.LocalDate endDay = eventRecord.getEndTime().toLocalDate();

    if (endDay.compareTo(today) < 0) {
      return pastKey;
    } else if (startDay.compareTo(today) > 0) {
      return upcomingKey;
    } else {
      return happeningKey;
    }
  }

  private static org.reactivestreams.Publisher<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> fixedSectionKey(
      SectionKey sectionKey, io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord> eventRecordGroup)
      throws Exception {
    // For the matching key, sorts the whole group by comparePriority, waits for it to complete,
    // and regroups the result under the same key; every other group is passed on as it is, without
    // being subscribed here.
    if (eventRecordGroup.getKey().equals(sectionKey)) {
      return eventRecordGroup.sorted((Comparator<EventRecord>) SectionTransformer::comparePriority).map(
          eventRecord -> passThrough(eventRecord))
          .groupBy(eventRecord -> constantSectionKey(sectionKey, eventRecord));
    } else {
      return Flowable.just(eventRecordGroup);
    }
  }

  private static SectionKey constantSectionKey(SectionKey sectionKey, EventRecord eventRecord)
      throws Exception {
    return sectionKey;
  }

  private static EventRecord passThrough(EventRecord eventRecord) throws Exception {
    return eventRecord;
  }

  /**
   * Arguments are swapped, giving the reverse of PriorityComparator's order on start times; a new
   * PriorityComparator is built for each comparison.
   */
  private static int comparePriority(EventRecord o1, EventRecord o2) {
    return new PriorityComparator()
        .compareTimes(o2.getStartTime(), o1.getStartTime());
  }

  private static int compareSectionKeys(io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord> o1,
      io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord> o2) {
    // Compares rank only; labels never affect the order of date sections.
    return o1.getKey().compareOrder(o2.getKey());
  }

  private static org.reactivestreams.Publisher<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> ungroupedSections(
      Flowable<EventRecord> eventRecordFlowable) {
    // Every record falls in one group whose getKey() returns null, so consumers must not read a
    // label from it.
    return eventRecordFlowable.groupBy((EventRecord eventRecord) -> noSectionKey(eventRecord));
  }

  private static SectionKey noSectionKey(EventRecord eventRecord) throws Exception {
    return null;
  }

  private FlowableTransformer<EventRecord, io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> plainSections() {
    return upstream ->
        ungroupedSections(upstream);
  }
}
