/*
 * Search screen for events that also serves as the EventListView of a SearchPresenter. onCreate
 * builds the presenter, inflates a themed toolbar holding the SearchView and back button, sets up
 * a results grid and shows the search placeholder. Each change of query text goes to the
 * presenter, which later replaces the results through setItems. The screen switches between the
 * EmptyView and the results list to match. The presenter is attached in onStart and detached in
 * onDestroy, and tapping the back button or the content container closes the screen.
 */
package com.pritelor.multievent.view.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.activity.theme.DefaultTheme;
import com.pritelor.core.activity.theme.StatusBarThemer;
import com.pritelor.core.product.Product;
import com.pritelor.core.view.list.DataSource;
import com.pritelor.multievent.MegTheme;
import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.SectionLabels;
import com.pritelor.multievent.view.EventListItem;
import com.pritelor.multievent.view.list.EventListAdapter;
import com.pritelor.multievent.view.list.EventListView;
import com.selbero.azimov.R;
import com.selbero.azimov.multievent.MultiEventModeManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastBuilder;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;

/**
 * User interface for event search.
 *
 */
public class MEGSearchActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener, EventListView {

  private SearchView searchView;
  private FrameLayout contentContainer;
  private FrameLayout toolbarContainer;
  private FrameLayout resultsContainer;
  private RecyclerView resultsRecycler;
  private EventListAdapter adapter;
  private EmptyView emptyView;
  private ImageButton backButton;
  private SearchPresenter presenter;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_meg_search);

    MultiEventModeManager.enableMultiEventMode(getApplicationContext());

    // apply state
    final MultiEventProvider megComponent = Product.getInstance().getComponent(MultiEventProvider.class);
    // The presenter must exist before setupResults, which reads its list type and span count.
    presenter = new SearchPresenter(megComponent);
    contentContainer = findViewById(R.id.fl_container);
    emptyView = findViewById(R.id.ev_empty);
    resultsContainer = findViewById(R.id.fl_results);
    resultsRecycler = findViewById(R.id.rv_list);
    final MegTheme megTheme = megComponent.getTheme();

    // setupToolbar assigns searchView, so it has to run before configureSearchView.
    setupToolbar(megTheme);

    // configure search view component
    configureSearchView(megComponent.createSectionLabels(), megTheme);

    // configure search results
    setupResults();

    // show a placeholder view
    showEmptyView();
  }

  /**
   * Before any query the EmptyView shows the search-specific placeholder from SearchPresenter.
   */
  public void showEmptyView() {
    presenter.showEmptyView(emptyView);
  }

  private void setupToolbar(MegTheme megTheme) {
    // inflate layout
    final ContextThemeWrapper themedContext = new ContextThemeWrapper(this, R.style.Theme_AzimovTheme);
    // The stub inflates with an inflater bound to the themed context, so the toolbar takes its
    // styles from Theme_AzimovTheme rather than from the activity theme.
    final ViewStub stub = findViewById(R.id.vs_toolbar);
    stub.setLayoutInflater(LayoutInflater.from(themedContext));
    stub.setLayoutResource(R.layout.meg_search_toolbar);
    toolbarContainer = (FrameLayout) stub.inflate();

    // apply state
    backButton = toolbarContainer.findViewById(R.id.ib_search_back);
    searchView = toolbarContainer.findViewById(R.id.sv_search);
    toolbarContainer.setBackgroundColor(megTheme.getToolbarColor(this));

    // set handlers
    contentContainer.setOnClickListener(this::onContainerClicked);
    // Both handlers run the same close path, which hides the keyboard before finishing.
    backButton.setOnClickListener(this::onBackClicked);

    // apply theme to status bar
    final StatusBarThemer themer = new StatusBarThemer();
    themer.accept(this, new DefaultTheme(this));
  }

  private void onContainerClicked(View containerClicked) {
    // clicking on container closes search activity
    closeSearch();
  }

  private void onBackClicked(View backClicked) {
    // tapping back button closes search activity
    closeSearch();
  }

  private void closeSearch() {
    // hide keyboard and close search
    AppUtil.hideKeyboard(this, searchView);
    // Finishes after the return transition if there is one, otherwise just like finish.
    finishAfterTransition();
  }

  private void configureSearchView(SectionLabels labels, MegTheme megTheme) {
    final SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
    // Uses the searchable configuration declared for this activity's own component.
    searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
    // Capitalises the first letter of each word as it is typed.
    searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    searchView.setQueryHint(labels.getSearchHint());
    // The flags are OR-ed into the existing options so those already set are kept; the two
    // no-extract and no-fullscreen flags keep the keyboard from taking over the screen in
    // landscape.
    searchView.setImeOptions(searchView.getImeOptions()
            | EditorInfo.IME_ACTION_SEARCH
            | EditorInfo.IME_FLAG_NO_EXTRACT_UI
            | EditorInfo.IME_FLAG_NO_FULLSCREEN);

    // set color
    final View searchText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
    // The inner text field is found by the appcompat id; if it is missing or is not an EditText,
    // the colours stay at their defaults.
    if (searchText != null && searchText instanceof EditText) {
      final EditText editText = (EditText) searchText;
      editText.setTextColor(megTheme.getSearchTextColor(this));
      editText.setHintTextColor(megTheme.getSearchHintColor(this));
    }
  }

  private void setupResults() {
    // initialise adapter
    adapter = new EventListAdapter(presenter.getListType(), presenter);

    // Column count comes from the presenter: 2 on tablets for styles other than "list", otherwise
    // 1.
    final GridLayoutManager layoutManager = new GridLayoutManager(this, presenter.getSpanCount());
    resultsRecycler.setLayoutManager(layoutManager);
    resultsRecycler.setAdapter(adapter);

    final androidx.recyclerview.widget.DefaultItemAnimator itemAnimator = new androidx.recyclerview.widget.DefaultItemAnimator();
    // Added rows animate over 400 ms instead of the animator's default.
    itemAnimator.setAddDuration(400L);
    resultsRecycler.setItemAnimator(itemAnimator);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Also called from onStart with the launch intent, so a query passed at launch fills the
    // search box. The false flag sets the text without submitting, but the text change still
    // reaches onQueryTextChange.
    if (intent != null && intent.hasExtra(SearchManager.QUERY)) {
      // apply query from intent
      final String queryString = intent.getStringExtra(SearchManager.QUERY);
      if (!TextUtils.isEmpty(queryString)) {
        searchView.setQuery(queryString, false);
      }
    }
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // update results container layout
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) resultsContainer.getLayoutParams();
    // Searching already happens on every text change, so a submit only lets the results area fill
    // its parent and hides the keyboard.
    layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
    resultsContainer.setLayoutParams(layoutParams);
    // hide keyboard
    AppUtil.hideKeyboard(this, searchView);
    // Returning true tells SearchView the submit is handled, so it takes no default search action.
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // query text has changed
    presenter.onQueryChanged(newText);
    // Debouncing is done in the presenter, so every keystroke is forwarded here.
    return true;
  }

  @Override
  protected void onStart() {
    super.onStart();
    presenter.attachView(this);
    // Attaching first starts the presenter's query subscription before any text can arrive;
    // onQueryChanged drops text while its emitter is not yet set.
    searchView.setOnQueryTextListener(this);
    onNewIntent(getIntent());
  }

  @Override
  public void onEnterAnimationComplete() {
    super.onEnterAnimationComplete();
    // Focus and the soft keyboard wait for the enter animation, so the keyboard does not appear
    // mid-transition.
    searchView.requestFocus();
    ((InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
            .showSoftInput(searchView.findViewById(androidx.appcompat.R.id.search_src_text), InputMethodManager.SHOW_IMPLICIT);
  }

  @Override
  protected void onPause() {
    // disable animations
    overridePendingTransition(0, 0);
    // Zero for both animations removes the transition when this screen is left.
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Detaching clears the subscriptions held in the presenter's shared composite.
    presenter.detachView();
  }

  @Override
  public void showResults() {
    emptyView.setVisibility(View.GONE);
    resultsRecycler.setVisibility(View.VISIBLE);
  }

  /**
   * This screen fills its list only through setItems and appendItems, so any data source passed
   * here is ignored.
   */
  @Override
  public void setDataSource(DataSource<List<EventListItem>> dataSource) {

  }

  @Override
  public void setItems(List<EventListItem> items) {
    adapter.replaceItems(items);

    // An empty list leaves the placeholder visible, for example after a query that matches
    // nothing.
    if (items.isEmpty()) {
      showEmptyMessage();
    } else {
      showResults();
    }
  }

  @Override
  public void appendItems(List<EventListItem> items) {
    adapter.addItems(items);
    showResults();
  }

  @Override
  public void showLoading() {
    emptyView.setState(1);
    emptyView.setVisibility(View.VISIBLE);
    resultsRecycler.setVisibility(View.GONE);
  }

  @Override
  public void showEmptyState() {
    // The empty message appears only when the adapter holds no rows, so results already shown stay
    // on screen.
    if (adapter.getItemCount() == 0) {
      showEmptyMessage();
    }
  }

  @Override
  public void showError(Throwable error) {
    // display error to user
    MessageFactory.createToast().setText(error.getMessage())
            .setDuration(ToastBuilder.ToastDuration.LONG).show();
  }

  private void showEmptyMessage() {
    emptyView.setState(0);
    emptyView.setVisibility(View.VISIBLE);
    resultsRecycler.setVisibility(View.GONE);
  }

  @Override
  public Activity getHostActivity() {
    return this;
  }

}
