/*
 * Turns typed query text into search results. The presenter is itself the source of a Flowable of
 * queries: when that Flowable is subscribed it keeps the emitter, and onQueryChanged pushes each
 * text into it. Text is debounced by 200 ms and each query runs through EventSearch. switchMap
 * drops an older query's results once a newer one starts, and each finished search is collected
 * into one list that replaces the view's items.
 */
package com.pritelor.multievent.view.search;

import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.SectionLabels;
import com.pritelor.multievent.listing.EventSearch;
import com.pritelor.multievent.view.EventListItem;
import com.pritelor.multievent.view.list.EventListPresenter;
import com.pritelor.multievent.view.list.EventListView;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchPresenter extends EventListPresenter implements FlowableOnSubscribe<Flowable<String>> {

  /**
   * Null until the query Flowable is subscribed, and again after destroy; onQueryChanged skips
   * text while it is null.
   */
  private FlowableEmitter<Flowable<String>> queryEmitter;
  private final EventSearch searchRepository;

  /**
   * Kept apart from the base composite, so detachView does not end the query stream; it is cleared
   * on each attach and disposed in destroy.
   */
  private io.reactivex.disposables.CompositeDisposable searchDisposables = new io.reactivex.disposables.CompositeDisposable();

  SearchPresenter(MultiEventProvider component) {
    super(component, component.getSettings().getListStyle());
    searchRepository = component.createEventsController();
  }

  @Override
  public void attachView(EventListView view) {
    super.attachView(view);
    subscribeToQueries();
  }

  private void subscribeToQueries() {
    searchDisposables.clear();
    // LATEST keeps only the newest unconsumed query if downstream falls behind. With the debounce,
    // typing "ab" and then "abc" within 200 ms searches only "abc".
    Flowable<List<EventListItem>> observable = Flowable.create(this, io.reactivex.BackpressureStrategy.LATEST)
            .debounce(200, TimeUnit.MILLISECONDS)
            .switchMap(this::searchItems)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

    searchDisposables.add(observable
            .subscribe(this::showSearchResults,
                    this::handleError,
                    this::checkEmpty));
  }

  private org.reactivestreams.Publisher<List<EventListItem>> searchItems(Flowable<String> query) throws Exception {
    // toList waits for the search to complete, so the results arrive as a single list rather than
    // in batches.
    return query.compose(searchRepository)
            .map(listMapper::toItem)
            .toList()
            .toFlowable();
  }

  @Override
  public void subscribe(FlowableEmitter<Flowable<String>> emitter) throws Exception {
    queryEmitter = emitter;
  }

  public void onQueryChanged(String newText) {
    FlowableEmitter<Flowable<String>> localEmitter = queryEmitter;

    if (localEmitter != null) {
      localEmitter.onNext(Flowable.just(newText));
    }
  }

  @Override
  public void destroy() {
    super.destroy();
    searchDisposables.dispose();
    queryEmitter = null;
  }

  @Override
  public void showEmptyView(EmptyView emptyView) {
    final SectionLabels labelProvider = multiEventComponent.createSectionLabels();

    EmptyView.Builder.forView(emptyView)
            .setIconRes(R.drawable.multievent_search_empty)
            .setTitle(labelProvider.getSearchEmptyTitle())
            .setSubtitle(labelProvider.getSearchEmptyMessage())
            .build();
  }

  /**
   * Each result list replaces the previous one, and showEmptyState then shows the empty message if
   * the list was empty.
   */
  private void showSearchResults(List<EventListItem> items) {
    EventListView view = getView();
    if (view != null) {
      view.setItems(items);
      view.showEmptyState();
    }
  }

}
