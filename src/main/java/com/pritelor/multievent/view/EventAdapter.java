package com.pritelor.multievent.view;

/**
 * The display part that MultiEventProvider.createAdapter() hands out. No caller uses a member of
 * it yet.
 */
public interface EventAdapter {
}
