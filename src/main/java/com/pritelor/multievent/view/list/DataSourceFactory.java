package com.pritelor.multievent.view.list;

import com.pritelor.core.view.list.DataSource;
import com.pritelor.multievent.listing.SortOption;
import com.pritelor.multievent.view.EventListItem;

import java.util.List;

/**
 * Gives the data source of an event list for its current sort, which may be null before any sort
 * was chosen.
 */
interface DataSourceFactory {
  DataSource<List<EventListItem>> create(SortOption sortOption);
}
