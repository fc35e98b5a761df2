package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the item views and dividers of a list laid out without an adapter view.
 */
public interface ViewCreator {

    /**
     * @return the view of the item at the position
     */
    View createItemView(int position, ViewGroup parent);

    /**
     * @return a divider to put between two items
     */
    View createDivider();
}
