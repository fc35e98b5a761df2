package com.pritelor.multievent.view;

/**
 * Told when the user picks an event in a list.
 */
public interface EventItemListener {
  void onItemSelected(EventViewModel viewModel);
}
