package com.selbero.azimov.interfaces;

/**
 * Opens an item picked from a list.
 */
public interface DownloadTask {

    /**
     * @param id the id of the item
     * @param leavesOnly true to open the item's detail rather than its list of children
     */
    void openItem(long id, boolean leavesOnly);
}
