package com.pritelor.multievent.view.list;

import com.pritelor.core.view.list.DataSource;
import com.pritelor.multievent.listing.SortOption;
import com.pritelor.multievent.view.EventListItem;

import java.util.List;

/**
 * The data source factory of the sortable event lists. Each call gives a new source, whatever the
 * sort.
 */
public class EventTracker implements DataSourceFactory {
  @Override
  public DataSource<List<EventListItem>> create(SortOption sortOption) {
    return new DataSource<List<EventListItem>>() { };
  }
}
