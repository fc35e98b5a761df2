package com.pritelor.multievent.view;

/**
 * A row of an event list: an event (EventViewModel) or a section header (EventHeaderViewModel).
 */
public interface EventListItem {
}
