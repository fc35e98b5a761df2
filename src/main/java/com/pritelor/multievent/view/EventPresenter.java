package com.pritelor.multievent.view;

/**
 * The presentation part that MultiEventProvider.createPresenter() hands out. No caller uses a
 * member of it yet.
 */
public interface EventPresenter {
}
