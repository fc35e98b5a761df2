/*
 * Fills the event list from an EventFeed. With no sort option it streams every record as a flat
 * list, and with one it streams the upcoming sections for that sort, each under its header. The
 * empty placeholder uses the feed's own title and message and, unlike the parent's version, has no
 * retry button.
 */
package com.pritelor.multievent.view.list;

import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.SectionLabels;
import com.pritelor.multievent.listing.EventFeed;
import com.pritelor.multievent.listing.SortOption;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Single;

class DefaultListPresenter extends SortableListPresenter {

  private final EventFeed repository;

  DefaultListPresenter(MultiEventProvider megComponent) {
    super(megComponent, megComponent.getSettings().getListStyle());

    this.repository = megComponent.createEventFeed();
  }

  @Override
  public void applyFilter(SortOption appliedSort) {
    // The sort stays null until onSorted first runs, so the first load is the flat list.
    if (appliedSort == null) {
      loadItems(repository.observeAll());
    } else {
      loadFilteredItems(repository.upcomingSections(appliedSort));
    }
  }

  @Override
  protected Single<Boolean> observeHasItems() {
    // refresh reads the boolean from the feed's observeEmpty as its isEmpty flag.
    return repository.observeEmpty();
  }

  @Override
  public void showEmptyView(EmptyView emptyView) {
    final SectionLabels labelProvider = multiEventComponent.createSectionLabels();

    EmptyView.Builder.forView(emptyView)
            .setIconRes(R.drawable.multievent_list_empty)
            .setTitle(labelProvider.getFeedEmptyTitle())
            .setSubtitle(labelProvider.getFeedEmptyMessage())
            .build();
  }


}
