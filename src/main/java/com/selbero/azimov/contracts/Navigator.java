package com.selbero.azimov.contracts;

/**
 * Navigates from a screen for the product.
 */
public interface Navigator {
}
