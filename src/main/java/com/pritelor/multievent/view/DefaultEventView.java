/*
 * Implements EventView by copying an EventRecord into an EventViewModel and by wrapping a section
 * key's label in a header model. The subtitle is built from the component's MultiEventConfig, and
 * image URLs are turned into Uri objects. The config is fetched from the component for each row,
 * so a changed setting affects rows built afterwards.
 */
package com.pritelor.multievent.view;

import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pritelor.multievent.MultiEventConfig;
import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.listing.SectionKey;
import com.pritelor.multievent.store.EventRecord;
import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Maps an event record to its list row. The subtitle holds the event's dates and its city, each
 * only when the multi-event settings ask for it.
 */
public class DefaultEventView implements EventView {

  private final MultiEventProvider component;

  public DefaultEventView(MultiEventProvider component) {
    this.component = component;
  }

  @Override
  public EventListItem toItem(EventRecord eventRecord) {
    return new EventViewModel(
        eventRecord.getId(),
        eventRecord.getTitle(),
        subtitleOf(eventRecord),
        eventRecord.getStartTime(),
        eventRecord.getEndTime(),
        eventRecord.getZone(),
        uriOf(eventRecord.getPictureThumbUrl()),
        uriOf(eventRecord.getBackgroundImageUrl()),
        eventRecord.isActive(),
        eventRecord.isLoginRequired());
  }

  @Override
  public EventListItem toHeader(SectionKey sectionKey) {
    return new EventHeaderViewModel(sectionKey.getLabel());
  }

  /**
   * Builds a list of optional parts and joins them. With both flags on and a city set, the result
   * reads like "date range · city". With only one part there is no separator, and with none the
   * subtitle is an empty string.
   */
  private String subtitleOf(EventRecord eventRecord) {
    final MultiEventConfig settings = component.getSettings();
    final List<String> parts = new ArrayList<>();

    if (settings.isShowDates()) {
      // Formatted in the event's own zone, so the dates read as they do at the venue.
      final long start = eventRecord.getStartTime().toInstant().toEpochMilli();
      final long end = eventRecord.getEndTime().toInstant().toEpochMilli();
      // The overload taking a Formatter is the one that accepts a time zone id. A new Formatter is
      // made for each row because a shared one would keep appending to the text of earlier rows.
      parts.add(DateUtils.formatDateRange(Controller.getAppContext(),
          new Formatter(new StringBuilder(), Locale.getDefault()), start, end,
          DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH,
          eventRecord.getZone().getId()).toString());
    }

    final String city = eventRecord.getCity();
    if (settings.isShowCity() && !TextUtils.isEmpty(city)) {
      parts.add(city);
    }

    return TextUtils.join(" · ", parts);
  }

  /**
   * Null or empty URLs become null, so the model carries no Uri for a missing image.
   */
  private static Uri uriOf(String url) {
    return TextUtils.isEmpty(url) ? null : Uri.parse(url);
  }
}
