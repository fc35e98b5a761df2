package com.pritelor.multievent.view.list;

import android.app.Activity;

import com.pritelor.core.contract.DataView;
import com.pritelor.core.view.list.DataSource;
import com.pritelor.multievent.view.EventListItem;

import java.util.List;

public interface EventListView extends DataView<List<EventListItem>> {

  void setDataSource(DataSource<List<EventListItem>> dataSource);
  Activity getHostActivity();
  /**
   * Adds items after those already shown, whereas setItems replaces them.
   */
  void appendItems(List<EventListItem> items);
  void showEmptyState();
  /**
   * Shows the list in place of the loading or empty state.
   */
  void showResults();

}
