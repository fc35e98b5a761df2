package com.selbero.azimov.factory;

import com.selbero.azimov.contracts.WidgetFactory;

/**
 * The widget factory of a product that adds no widgets of its own.
 */
public class DefaultWidgetFactory implements WidgetFactory {
}
