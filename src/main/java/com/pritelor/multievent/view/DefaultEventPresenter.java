package com.pritelor.multievent.view;

import com.pritelor.multievent.SectionLabels;

/**
 * The presenter that MultiEventModule creates, over the module's section labels.
 */
public class DefaultEventPresenter implements EventPresenter {

  private final SectionLabels labels;

  public DefaultEventPresenter(SectionLabels labels) {
    this.labels = labels;
  }
}
