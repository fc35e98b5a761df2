package com.selbero.azimov.services;

/**
 * Marks that a user signed in for the first time.
 */
public class ResultMarker {
}
