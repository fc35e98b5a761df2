/*
 * Shows one intro page. It builds an IntroActionPresenter from the Intro stored in its arguments,
 * binds the image, title, description and buttons, and passes button taps and permission results
 * to that presenter. A {:user_full_name:} placeholder in the title is replaced with the attendee's
 * name, either while binding or later when the presenter reports a login. Create it through
 * newInstance, because buildPresenter reads the Intro from the arguments set there.
 */
package com.pritelor.screen.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.core.contract.BaseContract;
import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.core.fragment.BasePresenterFragment;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Intro;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ScreenTracker;

public class IntroPageFragment extends BasePresenterFragment implements IntroPageView {
  private static final String ARG_INTRO = "ARG_INTRO";

  private ImageView imageView;
  private TextView titleView;
  private TextView descView;
  private Button positiveButton;
  private Button negativeButton;

  @Override
  protected BasePresenter createPresenter() {
    return buildPresenter();
  }

  @Override
  protected BaseContract createView() {
    return getPageView();
  }

  /**
   * Construct a new intro page
   *
   * @param intro the intro to show
   * @return the intro page
   */
  public static IntroPageFragment newInstance(Intro intro) {
    Bundle arguments = createArguments(intro);

    // The /intro screen is tracked each time a page fragment is created, not when it becomes
    // visible.
    ScreenTracker.track(new Nav("/intro"), arguments);

    IntroPageFragment fragment = new IntroPageFragment();
    fragment.setArguments(arguments);

    return fragment;
  }

  private static Bundle createArguments(Intro intro) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(ARG_INTRO, intro);
    return bundle;
  }

  protected IntroActionPresenter buildPresenter() {
    // Requires the arguments bundle set by newInstance.
    Intro intro = (Intro) getArguments().getSerializable(ARG_INTRO);

    return new IntroActionPresenter(getNavigation(), intro);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_intro, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    imageView = (ImageView) view.findViewById(R.id.image);
    titleView = (TextView) view.findViewById(R.id.title);
    descView = (TextView) view.findViewById(R.id.desc);

    positiveButton = (Button) view.findViewById(R.id.action_positive);
    negativeButton = (Button) view.findViewById(R.id.action_negative);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The page is bound after the activity exists, from the presenter's copy of the intro.
    Intro intro = ((IntroActionPresenter) requirePresenter()).getPage();
    bindPage(intro);
  }

  private void bindPage(Intro intro) {
    ImageUtils.ImageLoader.load(imageView, intro.getPictureUrl()).start();

    titleView.setText(intro.getName());

    // When logged out, the placeholder stays until onAttendeeLogin calls refreshUserName.
    if (AttendeeApi.getInstance().isLoggedIn()) {
      refreshUserName();
    }

    descView.setText(intro.getDescription());
    positiveButton.setText(intro.getActionText());

    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The page is read from the presenter at click time, not captured from the bind call.
        IntroActionPresenter presenter = (IntroActionPresenter) requirePresenter();
        Intro current = presenter.getPage();
        presenter.performAction(IntroPageFragment.this, current);
      }
    });

    // on alternate layout we hide the negative action as we show a simple arrow
    if (intro.getIntroType() == Intro.IntroType.PLAIN || AppSettings.isAlternateIntroLayout() || intro.isMandatory()) {
      // The button is hidden for plain pages, for mandatory pages, and in the alternate layout,
      // where the pager shows its own arrow or text instead.
      negativeButton.setVisibility(View.GONE);
    } else {
      // show negative
      negativeButton.setText(intro.getActionSkip());

      negativeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((IntroActionPresenter) requirePresenter()).requestSkip();
        }
      });
    }
  }

  @Override
  public void refreshUserName() {
    // update the user's name on the intro
    if (titleView != null) {
      // Replacement works on the text currently shown, so once the name is filled in, later calls
      // find no placeholder and change nothing; "Hi {:user_full_name:}" becomes "Hi " plus the
      // full name, or the R.string.user text when the profile has no name.
      String titleText = titleView.getText().toString();

      if (titleText.contains("{:user_full_name:}")) {
        String fullName = AttendeeApi.getInstance().getExternalProfile().getFullName();
        titleText = titleText.replace("{:user_full_name:}", fullName != null ? fullName : getAppContext().getString(R.string.user));
        titleView.setText(titleText);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The request codes here are the 1 and 2 that the presenter used when it asked for the
    // permission.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // let the presenter handle the permission result
    ((IntroActionPresenter) requirePresenter()).onPermissionResult(requestCode, grantResults);
  }

  @Override
  protected boolean shouldRegisterScreen() {
    // Returns false, opting this page out of screen registration.
    return false;
  }

  protected IntroPageView getPageView() {
    return this;
  }
}
