package com.selbero.azimov.multievent;

/**
 * Told when an entry of the multi-event catalogue (a category) is chosen.
 */
public interface MultiEventClickListener {

    /**
     * @param id the id of the chosen entry
     */
    void onCategorySelected(String id);
}
