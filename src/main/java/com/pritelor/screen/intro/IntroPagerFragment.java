package com.pritelor.screen.intro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppSettings;
import com.pritelor.core.contract.BaseContract;
import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.core.fragment.BasePresenterFragment;
import com.pritelor.core.view.DotIndicatorView;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Intro;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;

import java.util.List;

/**
 * Main intro screen, contains the swipe-able {@link IntroPageFragment}
 * of intro pages.
 */
public class IntroPagerFragment extends BasePresenterFragment implements IntroPagerView {
  private static final String ARG_PAGE = "ARG_PAGE";

  private TextView skipView;
  private ImageView arrowView;
  private DotIndicatorView dotIndicator;
  private TextView negativeActionView;
  private ViewPager pager;
  private IntroPagerAdapter pagerAdapter;

  @Override
  protected BasePresenter createPresenter() {
    return buildPresenter();
  }

  @Override
  protected BaseContract createView() {
    return getPagerView();
  }

  /**
   * Get a new intro pager fragment.
   *
   * @param pageType the intro page type
   * @return the fragment
   */
  public static IntroPagerFragment newInstance(Intro.IntroTrigger pageType) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(ARG_PAGE, pageType);

    IntroPagerFragment fragment = new IntroPagerFragment();
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // restore last position
    ((IntroPresenter) requirePresenter()).restoreState(savedInstanceState);

    setHasOptionsMenu(true);
  }

  protected IntroPresenter buildPresenter() {
    Object pageType = getArguments().getSerializable(ARG_PAGE);

    // Opened by its link, without a trigger argument, it shows the startup pages.
    return new IntroPresenter(pageType instanceof Intro.IntroTrigger ? (Intro.IntroTrigger) pageType : Intro.IntroTrigger.STARTUP);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_intro_pager, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    skipView = (TextView) view.findViewById(R.id.tv_skip);
    negativeActionView = (TextView) view.findViewById(R.id.tv_negative_action);
    arrowView = (ImageView) view.findViewById(R.id.iv_intro_arrow);

    dotIndicator = (DotIndicatorView) view.findViewById(R.id.div_indicator);
    pager = (ViewPager) view.findViewById(R.id.pager);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ResourceUtils.setBackground(getView(),
        ThemeManager.ThemeDrawableBuilder.of(getContext()).withResId(R.color.intro_bg).build());

    // The click handler is attached only when skip is enabled. showSkip checks the same flag
    // before making the view visible.
    if (AppSettings.isSkipEnabled()) {
      // configure the skip
      skipView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((IntroPresenter) requirePresenter()).skipAll();
        }
      });
    }

    // In the alternate layout, both the text action and the arrow call skip(). updateButtons
    // decides which of the two is shown on each page.
    if (AppSettings.isAlternateIntroLayout()) {
      // set the negative here but its updated later when we show a page
      View.OnClickListener negativePageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((IntroPresenter) requirePresenter()).skip();
        }
      };

      negativeActionView.setOnClickListener(negativePageClickListener);
      arrowView.setOnClickListener(negativePageClickListener);
    } else {
      hideNegativeAction();
    }

    // update the intro pages
    pagerAdapter = new IntroPagerAdapter(getChildFragmentManager());
    // The adapter uses the child fragment manager, so page fragments live inside this fragment.
    pager.setAdapter(pagerAdapter);

    // update the dot indicator
    dotIndicator.setViewPager(pager);

    // add pager listener to show / hide the skip button
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Stores the swiped-to position in the presenter, so skip and isCurrentBlocking act on the
        // page actually visible.
        onPageChanged(position);
      }
    });

    // load the pages!
    loadPages();
  }

  /**
   * The arrow becomes INVISIBLE and keeps its space, while the text action becomes GONE.
   */
  private void hideNegativeAction() {
    // hide both
    arrowView.setVisibility(View.INVISIBLE);
    negativeActionView.setVisibility(View.GONE);
  }

  /**
   * Load the intro pages.
   */
  private void loadPages() {
    ((IntroPresenter) requirePresenter()).loadPages();
  }

  //
  // Implementation Methods
  //

  @Override
  public void showPages(List<Intro> pages) {
    // The position comes from the presenter, which may hold one restored in onCreate.
    pagerAdapter.setPages(pages);
    showPage(((IntroPresenter) requirePresenter()).getPosition());
  }

  /**
   * When the pager is changed, update the position and update the dot indicator
   *
   * @param position the selected page
   */
  private void onPageChanged(int position) {
    ((IntroPresenter) requirePresenter()).setPosition(position);
    showPage(position);
  }

  private void updateButtons(int position) {
    // update the intro buttons
    Intro intro = pagerAdapter.getPageAt(position);

    if (intro != null) {
      String action = intro.getActionSkip();

      // The pager shows a negative action only for non-plain, non-mandatory pages in the alternate
      // layout. IntroPageFragment shows its own only outside that layout, so at most one of them
      // appears.
      if (intro.getIntroType() != Intro.IntroType.PLAIN && AppSettings.isAlternateIntroLayout() && !intro.isMandatory()) {
        // user arrow to skip
        if (!TextUtils.isEmpty(action) && Intro.IntroType.PLAIN != intro.getIntroType()) {
          // show text action
          arrowView.setVisibility(View.GONE);
          negativeActionView.setVisibility(View.VISIBLE);
          negativeActionView.setText(action);
        } else {
          // show arrow
          arrowView.setVisibility(View.VISIBLE);
          negativeActionView.setVisibility(View.GONE);
        }
      } else {
        hideNegativeAction();
      }
    } else {
      // A null page means there is no page at this position. With an empty list, position 0 has no
      // page, so the intro finishes at once.
      finishIntro();
    }
  }

  @Override
  public void showPage(int position) {
    dotIndicator.setCurrentItem(position);
    updateButtons(position);
    updateSkipVisibility(position);
  }

  private void updateSkipVisibility(int position) {
    IntroPresenter presenter = (IntroPresenter) requirePresenter();

    // show the skip unless the current page is mandatory or the last one
    boolean shouldSkip = !presenter.isCurrentBlocking() && position != presenter.getLastIndex();

    // With 3 pages the last index is 2, so skip shows on pages 0 and 1 and hides on page 2. A
    // mandatory page also hides it.
    if (shouldSkip) {
      showSkip();
    } else {
      hideSkip();
    }
  }

  private void hideSkip() {
    // INVISIBLE keeps the view's space in the layout.
    skipView.setVisibility(View.INVISIBLE);
  }

  private void showSkip() {
    if (AppSettings.isSkipEnabled()) {
      skipView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean handleBackPress() {
    // if the current page is mandatory, then we need to block the back button
    return ((IntroPresenter) requirePresenter()).isCurrentBlocking();
  }

  @Override
  public void finishIntro() {
    FragmentActivity activity = getActivity();
    // Only LoaderIntroActivity is finished. Under any other host this call does nothing.
    if (activity instanceof LoaderIntroActivity) {
      activity.setResult(342);
      activity.finish();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The position is read back by restoreState in onCreate.
    super.onSaveInstanceState(outState);
    ((IntroPresenter) requirePresenter()).saveState(outState);
  }

  protected IntroPagerView getPagerView() {
    return this;
  }

  @Override
  protected boolean shouldRegisterScreen() {
    return false;
  }
}
