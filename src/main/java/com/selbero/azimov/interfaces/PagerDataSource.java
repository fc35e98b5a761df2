package com.selbero.azimov.interfaces;

/**
 * Pages that each carry a type, for example to colour their tab.
 */
public interface PagerDataSource {

    /**
     * @return the type of the page at the position
     */
    int getItemType(int position);
}
