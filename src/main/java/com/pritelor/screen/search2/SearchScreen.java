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
     * @return whether the tab still has work under way
     */
    boolean hasActiveListeners();

    /**
     * Whether the tab searches before the user typed a query.
     */
    void setInitialSearchDisabled(boolean disabled);
}
