package com.selbero.azimov.events.live;

/**
 * Posted when the counts of a session's live items (messages, polls) have changed, so that tab
 * titles showing them are refreshed.
 */
public class CountsChangedEvent {
}
