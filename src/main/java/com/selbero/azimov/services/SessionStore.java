package com.selbero.azimov.services;

/**
 * The store of a user session that the product creates.
 */
public class SessionStore {
}
