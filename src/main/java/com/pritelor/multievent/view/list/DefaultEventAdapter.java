package com.pritelor.multievent.view.list;

import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.view.EventAdapter;

/**
 * The display part that MultiEventModule creates; it keeps the module to create further parts.
 */
public class DefaultEventAdapter implements EventAdapter {

  private final MultiEventProvider component;

  public DefaultEventAdapter(MultiEventProvider component) {
    this.component = component;
  }
}
