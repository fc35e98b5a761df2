package com.selbero.azimov.services;

/**
 * Handed to the session when a new session starts, as after a logout.
 */
public class SessionCallback {
}
