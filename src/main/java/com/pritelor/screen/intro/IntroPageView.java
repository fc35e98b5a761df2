package com.pritelor.screen.intro;

import com.pritelor.core.contract.BaseContract;

/**
 * Implemented by IntroPageFragment. IntroActionPresenter calls refreshUserName after a login sync.
 */
public interface IntroPageView extends BaseContract {
  /**
   * Refresh the user's name on any custom intro page
   */
  void refreshUserName();
}
