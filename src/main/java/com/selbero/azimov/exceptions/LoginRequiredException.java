package com.selbero.azimov.exceptions;

/**
 * Thrown when an action needs the user to be logged in to a service first.
 */
public class LoginRequiredException extends Exception {

    public LoginRequiredException(String message) {
        super(message);
    }
}
