package com.pritelor.screen.search2;

import com.selbero.azimov.t.Nav;

/**
 * A tab of the search screen that searches one kind of object.
 */
public interface SearchScreen {

    /**
     * Searches for the query.
     */
    void search(String query);

    /**
     * @return the navigation the tab was opened with
     */
    Nav getNavigation();

    /**
     * @return true when the back press was handled here and goes no further
     */
    boolean handleBackPress();

    /**
     * Whether the tab searches before the user typed a query.
     */
    void setInitialSearchDisabled(boolean disabled);
}
