package com.pritelor.screen.intro;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.core.product.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model2.Intro;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.services.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * allPages holds everything loaded for the trigger. visiblePages holds the enabled pages up to and
 * including the first mandatory one. currentPosition indexes visiblePages.
 */
class IntroPresenter extends BasePresenter<IntroPagerView> {

  private List<Intro> allPages = new ArrayList<>();
  private List<Intro> visiblePages = new ArrayList<>();
  private int currentPosition = 0;

  private final Intro.IntroTrigger pageType;

  IntroPresenter(Intro.IntroTrigger pageType) {
    this.pageType = pageType;
  }

  /**
   * Restore the state of the presenter
   *
   * @param savedInstanceState the saved view bundle
   */
  void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Defaults to the first page when no position was saved.
      currentPosition = savedInstanceState.getInt(ARG_POSITION, 0);
    }
  }

  @Override
  public void attachView(IntroPagerView introPagerView) {
    super.attachView(introPagerView);
    Logger.register(this);
  }

  @Override
  public void detachView() {
    super.detachView();
    Logger.unregister(this);
  }

  /**
   * Set the position to start the presenter
   *
   * @param defaultPosition the position
   */
  void setPosition(int defaultPosition) {
    this.currentPosition = defaultPosition;
  }

  /**
   * Get the current page position
   *
   * @return the page position
   */
  int getPosition() {
    // A position at or beyond the list size is pulled back to the last index; 5 with 3 pages
    // becomes 2.
    if (currentPosition > 0 && currentPosition >= visiblePages.size()) {
      currentPosition = visiblePages.size() - 1;
    }

    return currentPosition;
  }

  int getLastIndex() {
    // An empty list gives -1.
    return visiblePages != null ? visiblePages.size() - 1 : 0;
  }

  /**
   * Skip the current page and update to the next page, finish in intro if possible
   */
  void skip() {
    if (visiblePages != null) {
      // track the skip of the current intro
      Intro target = visiblePages.get(getPosition());

      // Records the skip using the current page's action text, then advances.
      Product.getInstance().getAnalytics().track(new AnalyticsEvent2(
          "/intro", "Skip", target.getActionText()));
    }

    // update the pages
    updatePages(visiblePages);
  }

  /**
   * Update the list of pages for the user
   *
   * @param visiblePages the new pages
   */
  private void updatePages(List<Intro> visiblePages) {
    IntroPagerView view = getView();

    if (view == null) {
      return;
    }

    // This is the index in the new list of the page after the one just shown, matched by sort
    // order. Shown order 3 with new orders [1,3,5] gives 2; with [1,4,5] it gives 1. It stays 0
    // when every order is smaller.
    int nextSortIndex = 0;

    // first mark the passed intro pages
    if (this.visiblePages != null && visiblePages != null) {
      // find the intro the user previously saw, show next one
      Intro shownIntro = this.visiblePages.get(getPosition());

      // mark this intro as shown
      shownIntro.markShown();

      // The shown page is marked before the list is replaced.
      int sortOrder = shownIntro.getSortOrder();
      int newSort;

      for (int i = 0; i < visiblePages.size(); i++) {
        newSort = visiblePages.get(i).getSortOrder();

        if (sortOrder == newSort) {
          nextSortIndex = i + 1;
          break;
        }

        if (newSort > sortOrder) {
          nextSortIndex = i;
          break;
        }
      }
    }

    // update the pages
    this.visiblePages = visiblePages;

    // For example, leaving index 2 of 3 pages gives 3 > 2, so every page is marked and the intro
    // finishes.
    if (nextSortIndex > getLastIndex()) {
      // mark all pages as shown
      for (Intro intro : this.visiblePages) {
        intro.markShown();
      }

      // there are no more pages to show, finish intro
      view.finishIntro();
    } else {
      currentPosition = nextSortIndex;
      view.showPage(nextSortIndex);
    }
  }

  /**
   * Set the current page to the last one
   */
  void skipAll() {
    IntroPagerView view = getView();

    if (view == null) {
      return;
    }

    if (visiblePages != null) {
      // Moves the view to the last index; currentPosition is not changed here.
      view.showPage(getLastIndex());

      // track this event
      Product.getInstance().getAnalytics().track(new AnalyticsEvent2("/intro", "Skip All", null));
    }
  }

  boolean isCurrentBlocking() {
    // An empty list never blocks, so back is not held.
    if (visiblePages.isEmpty()) {
      return false;
    }

    return visiblePages.get(getPosition()).isMandatory();
  }

  void loadPages() {
    // Loading runs on the shared executor. The result is applied in onPostExecute and dropped if
    // the view has detached by then.
    new AsyncTask<Intro.IntroTrigger, Void, List<Intro>>() {
      protected List<Intro> loadPagesInBackground(Intro.IntroTrigger... params) {
        Intro.IntroTrigger filter = params[0];
        List<Intro> pages = new ArrayList<>();

        // A null trigger yields an empty list.
        if (filter != null) {
          pages = Intro.getIntros(filter);
        }

        return pages;
      }

      protected void onPagesLoaded(List<Intro> pages) {
        super.onPostExecute(pages);

        // show the new pages
        IntroPagerView view = getView();
        if (view != null) {
          allPages = pages;
          visiblePages = filterPages(allPages);
          view.showPages(visiblePages);
        }
      }

      @Override
      protected List<Intro> doInBackground(Intro.IntroTrigger... params) {
        return loadPagesInBackground(params);
      }

      @Override
      protected void onPostExecute(List<Intro> introPages) {
        onPagesLoaded(introPages);
      }
    }.executeOnExecutor(TaskExecutor.getDefault().getExecutorService(), pageType);
  }

  /**
   * Filters valid pages from an list of pages
   * returns only the pages to show to the user
   *
   * @param pages the pages to filter
   * @return a new list that should be displayed
   */
  private List<Intro> filterPages(List<Intro> pages) {
    // Disabled page types are dropped, and the list stops after the first mandatory page. [A, B
    // mandatory, C] becomes [A, B].
    List<Intro> filtered = new ArrayList<>();

    for (int i = 0; i < pages.size(); ++i) {
      // take the filtered intro pages
      Intro intro = pages.get(i);

      if (intro.getIntroType().isEnabled()) {
        filtered.add(intro);

        if (intro.isMandatory()) {
          break;
        }
      }
    }

    return filtered;
  }

  @Subscribe
  public void onNextIntroPage(NextPageEvent event) {
    IntroPagerView view = getView();

    if (view != null) {
      // On skip, the page is tracked and then advanced. Otherwise allPages is filtered again,
      // shown, and updatePages advances within that new list.
      if (event.skip) {
        skip();
      } else {
        List<Intro> filterPages = filterPages(allPages);

        view.showPages(filterPages);

        updatePages(filterPages);
      }
    }
  }

  private static final String ARG_POSITION = "ARG_POSITION";

  public void saveState(Bundle outState) {
    if (outState != null) {
      // Stored as a Serializable Integer; restoreState reads it back with getInt.
      outState.putSerializable(ARG_POSITION, currentPosition);
    }
  }
}
