/*
 * Wires three parts together: a DefaultListPresenter that loads items and reports back through the
 * EventListView callbacks, a SortPresenter that holds the sort choice and its saved state, and an
 * EventListAdapter shown in a grid. The presenters are created in onCreate, so they outlive a view
 * being torn down and rebuilt, while views are bound in onViewCreated and detached in
 * onDestroyView. Order matters in onViewCreated: the adapter, empty view and this view must be
 * attached before attachActivity starts the first load. The recycler and the empty view swap
 * visibility as that load reports progress.
 */
package com.pritelor.multievent.view.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.product.Product;
import com.pritelor.core.view.list.DataSource;
import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.view.EventListItem;
import com.pritelor.multievent.view.sort.MEGSortView;
import com.pritelor.multievent.view.sort.SortPresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;

/**
 * The multi-event guide's event list: the sort buttons above the events of the feed, which the
 * list presenter loads again for each sort the user picks.
 */
public class EventListFragment extends Fragment implements EventListView {

  /**
   * The presenters live as long as this fragment instance. The view fields and the adapter are set
   * again in each onViewCreated.
   */
  private DefaultListPresenter presenter;
  private SortPresenter sortPresenter;
  private EventListAdapter adapter;
  private RecyclerView recycler;
  private EmptyView emptyView;
  private MEGSortView sortView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final MultiEventProvider megComponent =
        Product.getInstance().getComponent(MultiEventProvider.class);
    presenter = new DefaultListPresenter(megComponent);
    sortPresenter = new SortPresenter(megComponent);
    // Restores the saved sort before any view exists. It takes effect only when attachActivity
    // runs in onViewCreated.
    sortPresenter.restoreState(savedInstanceState);
    // Each chosen sort reloads the list.
    sortPresenter.addListener(presenter);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_meg_event_list, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recycler = view.findViewById(R.id.rv_list);
    emptyView = view.findViewById(R.id.ev_empty);
    sortView = view.findViewById(R.id.meg_sort_view);

    // The presenter doubles as the row-tap listener, so DefaultListPresenter must implement
    // EventItemListener.
    adapter = new EventListAdapter(presenter.getListType(), presenter);
    final int spanCount = presenter.getSpanCount();
    // For example, with spanCount 2 an event takes one column and a header takes both. With
    // spanCount 1 both take the single column.
    final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
    // Section headers take the whole width when events come in two columns.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return adapter.getItemViewType(position) == EventListAdapter.TYPE_HEADER ? spanCount : 1;
      }
    });
    recycler.setLayoutManager(layoutManager);
    recycler.setAdapter(adapter);

    // The empty view and this fragment are handed to the presenter before the sort is attached,
    // because attaching the sort starts a load that reports back through showLoading, setItems and
    // showEmptyState.
    presenter.showEmptyView(emptyView);
    presenter.attachView(this);
    sortPresenter.attachView(sortView);
    // Applies the restored or default sort, which loads the first list.
    sortPresenter.attachActivity(getActivity());
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the current sort so that restoreState in the next onCreate can bring it back.
    sortPresenter.saveState(outState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Only the views are dropped here; the same presenters are reattached if a new view is
    // created. sortPresenter.onDestroy runs on every view teardown, not only when the fragment
    // itself ends.
    sortPresenter.detachView();
    sortPresenter.onDestroy();
    presenter.detachView();
  }

  @Override
  public void setDataSource(DataSource<List<EventListItem>> dataSource) {

  }

  @Override
  public Activity getHostActivity() {
    return getActivity();
  }

  /**
   * An empty list leaves the loading or empty state as it is; the presenter ends each load with
   * showEmptyState.
   */
  @Override
  public void setItems(List<EventListItem> items) {
    adapter.replaceItems(items);
    if (!items.isEmpty()) {
      showResults();
    }
  }

  @Override
  public void appendItems(List<EventListItem> items) {
    // Always switches to the list, even when items is empty.
    adapter.addItems(items);
    showResults();
  }

  /**
   * State 1 is used for loading and state 0 for the empty message.
   */
  @Override
  public void showLoading() {
    emptyView.setState(1);
    emptyView.setVisibility(View.VISIBLE);
    recycler.setVisibility(View.GONE);
  }

  @Override
  public void showEmptyState() {
    // Decides by what the adapter already holds, so an empty result after earlier rows keeps the
    // list visible.
    if (adapter.getItemCount() == 0) {
      emptyView.setState(0);
      emptyView.setVisibility(View.VISIBLE);
      recycler.setVisibility(View.GONE);
    } else {
      showResults();
    }
  }

  @Override
  public void showError(Throwable error) {
    // Only shows the error's message in a long toast. Whichever of the list or the empty view was
    // visible stays as it was.
    MessageFactory.createToast().setText(error.getMessage())
        .setDuration(ToastBuilder.ToastDuration.LONG).show();
  }

  @Override
  public void showResults() {
    emptyView.setVisibility(View.GONE);
    recycler.setVisibility(View.VISIBLE);
  }
}
