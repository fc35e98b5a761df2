/*
 * Base presenter that streams event records into an EventListView. A load maps each record to a
 * list item with the EventView mapper and groups rows ten at a time. It works on the io scheduler
 * and delivers on the main thread: an empty first batch resets the view, later batches are
 * appended, and completion asks the view for its empty state. Only one load feeds the view at a
 * time, and all subscriptions are cleared when the view detaches. Selecting a row looks up the
 * record by id and hands it to EventSelectionHandler.
 */
package com.pritelor.multievent.view.list;

import android.app.Activity;

import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.core.view.list.DataSource;
import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.SectionLabels;
import com.pritelor.multievent.listing.SectionKey;
import com.pritelor.multievent.store.EventRecord;
import com.pritelor.multievent.store.EventRecordMapper;
import com.pritelor.multievent.view.EventItemListener;
import com.pritelor.multievent.view.EventListException;
import com.pritelor.multievent.view.EventListItem;
import com.pritelor.multievent.view.EventView;
import com.pritelor.multievent.view.EventViewModel;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.multievent.EventSelectionHandler;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public abstract class EventListPresenter extends BasePresenter<EventListView> implements EventItemListener {

  protected final MultiEventProvider multiEventComponent;
  /**
   * Holds every live subscription; detachView clears it, so results that arrive after detach are
   * dropped.
   */
  protected final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
  /**
   * The layout style string; getSpanCount compares it with "list".
   */
  protected final String listType;
  /**
   * The load that fills the list now. A new load disposes it, so that its rows don't mix with the
   * new load's.
   */
  private io.reactivex.disposables.Disposable loading;
  protected final EventView listMapper;

  protected EventListPresenter(MultiEventProvider megComponent, String listType) {
    this.multiEventComponent = megComponent;
    this.listType = listType;
    listMapper = megComponent.createEventView();
  }

  public String getListType() {
    return listType;
  }

  /**
   * Only runs while a view is attached; with no view the source is never subscribed.
   */
  protected void loadItems(Flowable<EventRecord> observable) {
    final EventListView view = getView();

    if (view != null) {
      view.setDataSource(getDataSource());
      view.setItems(new ArrayList<EventListItem>());
      view.showLoading();
      // The leading empty batch makes showItems call setItems with an empty list, resetting the
      // view before anything is appended. buffer(10) splits, for example, 25 records into batches
      // of 10, 10 and 5.
      replaceLoad(observable.map(listMapper::toItem).buffer(10).startWith(new ArrayList<EventListItem>())
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(this::showItems,
                      this::handleError,
                      this::checkEmpty));
    }
  }

  /**
   * Same pipeline as loadItems, but for sectioned records; each group becomes a header row
   * followed by its items.
   */
  protected void loadFilteredItems(Flowable<io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord>> sectionObservable) {
    final EventListView view = getView();

    if (view != null) {
      view.setDataSource(getDataSource());
      view.setItems(new ArrayList<EventListItem>());
      view.showLoading();
      // concatMap subscribes to one section at a time, so every header is followed by its own rows
      // before the next section starts; batches of ten can span a section border.
      replaceLoad(sectionObservable.concatMap(this::sectionItems)
              .buffer(10)
              .startWith(new ArrayList<EventListItem>())
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(this::showItems,
                      this::handleError,
                      this::checkEmpty));
    }
  }

  /**
   * CompositeDisposable.remove also disposes the removed item, which is how the previous load
   * stops adding rows.
   */
  private void replaceLoad(io.reactivex.disposables.Disposable load) {
    if (loading != null) {
      disposables.remove(loading);
    }
    loading = load;
    disposables.add(load);
  }

  // items of a group, preceded by a header item when the group has a key
  private org.reactivestreams.Publisher<EventListItem> sectionItems(io.reactivex.flowables.GroupedFlowable<SectionKey, EventRecord> section) throws Exception {
    Flowable<EventListItem> itemsObservable = section.map(listMapper::toItem);
    SectionKey key = section.getKey();
    // A group with a null key yields only its rows, with no header.
    Flowable<EventListItem> sectionObservable = key != null ? Flowable.just(listMapper.toHeader(key)) : null;

    if (sectionObservable != null) {
      return sectionObservable.concatWith(itemsObservable);
    } else {
      return itemsObservable;
    }
  }

  /**
   * Receives the batches from both loaders.
   */
  public void showItems(List<EventListItem> items) {
    EventListView view = getView();
    if (view != null) {
      // The empty batch from startWith resets the view; any non-empty batch is added to the end.
      if (items.isEmpty()) {
        view.setItems(items);
      } else {
        view.appendItems(items);
      }
    }
  }

  /**
   * Runs when a load completes; the view decides from what it holds whether to show the empty
   * message.
   */
  public void checkEmpty() {
    EventListView view = getView();
    if (view != null) {
      view.showEmptyState();
    }
  }

  public void handleError(Throwable throwable) {
    EventListView view = getView();
    if (view != null) {
      // Only EventListException is shown to the user; any other error is only logged below.
      if (throwable instanceof EventListException) {
        view.showError(throwable);
      }
    }

    Logger.debug("MEGEventListPresenter", throwable.getMessage());
  }

  /**
   * No data source by default; SortableListPresenter builds one from its current sort.
   */
  public DataSource<List<EventListItem>> getDataSource() {
    return null;
  }

  /**
   * The lookup runs on the io scheduler and its result comes back on the main thread, where
   * launchEvent checks the view again because it may have detached in the meantime.
   */
  @Override
  public void onItemSelected(EventViewModel viewModel) {
    EventListView listView = getView();

    // check view reference
    if (listView == null) {
      return;
    }

    // load the selected event record, then open it
    disposables.add(multiEventComponent.createEventQuery()
            .findById(viewModel.getId())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::launchEvent, this::handleError));
  }

  /**
   * Launches only when the host activity is the type EventSelectionHandler takes. Otherwise the loaded
   * record is dropped without any message.
   */
  private void launchEvent(EventRecord eventRecord) {
    EventListView listView = getView();

    // check view reference
    if (listView == null) {
      return;
    }

    Activity activity = listView.getHostActivity();

    if (activity instanceof androidx.fragment.app.FragmentActivity) {
      // Writes true under the key Settings.cacheKey builds from the direct-launch config name,
      // before the record is converted and launched.
      CachePreferences.getInstance().putBooleanValue(Settings.cacheKey("CONFIG_multi_event_direct_launch", "false"), true);
      Event event = EventRecordMapper.toEvent(eventRecord);
      new EventSelectionHandler((androidx.fragment.app.FragmentActivity) activity).launch(event);
    }
  }

  public void showEmptyView(EmptyView emptyView) {
    final SectionLabels labelProvider = multiEventComponent.createSectionLabels();

    EmptyView.Builder.forView(emptyView)
            .setIconRes(R.drawable.multievent_list_empty)
            .setTitle(labelProvider.getListEmptyTitle())
            .setSubtitle(labelProvider.getListEmptyMessage())
            .build();
  }

  public int getSpanCount() {
    // Two columns only on a tablet with a style other than "list". For example, "list" on a tablet
    // gives 1, and any style on a phone gives 1.
    return !"list".equals(listType) && AppUtil.isTablet() ? 2 : 1;
  }

  @Override
  public void detachView() {
    super.detachView();
    // clear, unlike dispose, leaves the composite usable, so loads started after a later attach
    // are still tracked.
    disposables.clear();
  }


}
