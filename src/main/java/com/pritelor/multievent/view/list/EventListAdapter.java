/*
 * Keeps its own copy of the rows and picks a view type per position: header models get
 * TYPE_HEADER, every other item TYPE_EVENT. The layout for event holders is chosen by listType,
 * which is fixed for the adapter's lifetime. The listener is passed to every event holder, and the
 * holder calls it when its row is tapped.
 */
package com.pritelor.multievent.view.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.multievent.view.EventHeaderViewModel;
import com.pritelor.multievent.view.EventItemListener;
import com.pritelor.multievent.view.EventListItem;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows event list items: section headers, and events as rows with a thumbnail ("list" style) or
 * as tiles (any other style, "tile" or "tile_overlay").
 */
public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Package-visible so that EventListFragment's span lookup can give header rows the full width.
   */
  static final int TYPE_HEADER = 0;
  private static final int TYPE_EVENT = 1;

  private final String listType;
  private final EventItemListener listener;
  /**
   * Changed only through replaceItems and addItems, which copy the caller's elements into this
   * list, so later changes to the caller's list don't reach the adapter.
   */
  private final List<EventListItem> items = new ArrayList<>();

  public EventListAdapter(String listType, EventItemListener listener) {
    this.listType = listType;
    this.listener = listener;
  }

  public void replaceItems(List<EventListItem> newItems) {
    items.clear();
    items.addAll(newItems);
    // Redraws everything, since the new list may differ at any position.
    notifyDataSetChanged();
  }

  public void addItems(List<EventListItem> newItems) {
    // Must be read before addAll. For example, with 10 rows and 4 appended, start is 10 and
    // positions 10 to 13 are reported as inserted.
    final int start = items.size();
    items.addAll(newItems);
    notifyItemRangeInserted(start, newItems.size());
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Every non-header item is treated as an event, and onBindViewHolder then casts it to
    // EventViewModel.
    return items.get(position) instanceof EventHeaderViewModel ? TYPE_HEADER : TYPE_EVENT;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    if (viewType == TYPE_HEADER) {
      return new HeaderViewHolder(
          inflater.inflate(R.layout.meg_event_header, parent, false));
    } else if ("list".equals(listType)) {
      return new ThumbnailViewHolder(
          inflater.inflate(R.layout.meg_event_row, parent, false), listener);
    } else {
      return new TileViewHolder(
          inflater.inflate(R.layout.meg_event_tile, parent, false), listener);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final EventListItem item = items.get(position);
    // The choice follows the holder's class, which matches the item because both come from
    // getItemViewType. Event holders are cast to EventItemViewHolder, so ThumbnailViewHolder and
    // TileViewHolder must extend it.
    if (holder instanceof HeaderViewHolder) {
      ((HeaderViewHolder) holder).bind((EventHeaderViewModel) item);
    } else {
      ((EventItemViewHolder) holder).bind((EventViewModel) item);
    }
  }

  /**
   * Holder of a section header row.
   */
  static class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    HeaderViewHolder(View itemView) {
      super(itemView);
      // meg_event_header must contain an R.id.title view, or bind fails on a null reference.
      this.titleView = itemView.findViewById(R.id.title);
    }

    void bind(EventHeaderViewModel viewModel) {
      titleView.setText(viewModel.getTitle());
    }
  }
}
