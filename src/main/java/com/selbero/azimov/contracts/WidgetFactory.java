package com.selbero.azimov.contracts;

/**
 * Makes the widgets of the app, as given by the product.
 */
public interface WidgetFactory {
}
