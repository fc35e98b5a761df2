package com.pritelor.multievent.view.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.multievent.view.EventItemListener;
import com.pritelor.multievent.view.EventViewModel;

/**
 * Base holder of an event row: a tap on the row tells the listener which event was picked.
 * Subclasses fill their own views in bind, after calling this one.
 */
class EventItemViewHolder extends RecyclerView.ViewHolder {

  private final EventItemListener listener;
  private EventViewModel viewModel;

  EventItemViewHolder(View itemView, EventItemListener listener) {
    super(itemView);
    this.listener = listener;
    itemView.setOnClickListener(this::onItemClicked);
  }

  void bind(EventViewModel viewModel) {
    this.viewModel = viewModel;
  }

  private void onItemClicked(View view) {
    // A holder that was never bound has nothing to select.
    if (viewModel != null && listener != null) {
      listener.onItemSelected(viewModel);
    }
  }
}
