package com.pritelor.screen.intro;

/**
 * Posted by IntroActionPresenter on the bus when its page is done; IntroPresenter moves on.
 */
class NextPageEvent {
  /**
   * True to track and skip the current page, false to refilter the pages and move past it.
   */
  final boolean skip;

  NextPageEvent(boolean skip) {
    this.skip = skip;
  }
}
