package com.pritelor.multievent.view;

/**
 * An error of an event list whose message is meant for the user.
 */
public class EventListException extends Exception {
  public EventListException(String message) {
    super(message);
  }
}
