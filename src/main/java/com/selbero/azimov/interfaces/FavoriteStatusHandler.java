package com.selbero.azimov.interfaces;

/**
 * Handles the favourite status of one item. A {@code DetailFactory} picks the handler that fits
 * the item.
 */
public interface FavoriteStatusHandler {
}
