/*
 * Adds a current sort option and a retry path to the event list. onSorted stores the option and
 * reloads through applyFilter, and getDataSource builds the view's data source from the same
 * option. refresh, which the empty view's retry button also runs, first asks the subclass whether
 * the store is empty and then reloads with the stored option.
 */
package com.pritelor.multievent.view.list;

import android.view.View;

import com.pritelor.core.view.list.DataSource;
import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.SectionLabels;
import com.pritelor.multievent.listing.SortOption;
import com.pritelor.multievent.view.EventListException;
import com.pritelor.multievent.view.EventListItem;
import com.pritelor.multievent.view.sort.SortPresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Single;

import java.util.List;

public abstract class SortableListPresenter extends EventListPresenter implements SortPresenter.SortListener {

  private final DataSourceFactory repository;
  /**
   * Null until the first onSorted call, so applyFilter and the data source factory receive null
   * before then.
   */
  private SortOption sortOption;

  protected SortableListPresenter(MultiEventProvider megComponent, String listType) {
    super(megComponent, listType);
    this.repository = megComponent.createTracker();
  }

  public void refresh() {
    disposables.add(observeHasItems()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::onEmptyStateChanged,
                    this::handleError));
  }

  private void onEmptyStateChanged(Boolean isEmpty) throws Exception {
    // Both branches reload. The false case first sends an EventListException carrying the
    // unavailable message, which handleError shows to the user.
    if (isEmpty) {
      applyFilter(sortOption);
    } else {
      handleError(new EventListException(multiEventComponent.createSectionLabels().getUnavailableMessage()));
      applyFilter(sortOption);
    }
  }

  @Override
  public void onSorted(SortOption sortOption) {
    this.sortOption = sortOption;
    applyFilter(sortOption);
  }

  @Override
  public DataSource<List<EventListItem>> getDataSource() {
    // Built anew on each call, so every load gets a source for the sort in effect at that moment.
    return repository.create(sortOption);
  }

  @Override
  public void showEmptyView(EmptyView emptyView) {
    final SectionLabels labelProvider = multiEventComponent.createSectionLabels();

    EmptyView.Builder.forView(emptyView)
            .setIconRes(R.drawable.multievent_list_empty)
            .setTitle(labelProvider.getListEmptyTitle())
            .setSubtitle(labelProvider.getListEmptyMessage())
            .setButton(this::onRetryClicked,
                    labelProvider.getRetryLabel())
            .build();
  }

  private void onRetryClicked(View view) {
    refresh();
  }

  public abstract void applyFilter(SortOption sortOption);

  protected abstract Single<Boolean> observeHasItems();



}
