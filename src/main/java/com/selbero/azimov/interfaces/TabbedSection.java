package com.selbero.azimov.interfaces;

/**
 * A section shown as a tab of its own.
 */
public interface TabbedSection {

    /**
     * @return the count shown beside the tab's title, such as "(3)", or an empty string
     */
    String getCountLabel();

    /**
     * @return true when the tab shows the screen's header above its content
     */
    boolean showsHeader();

    /**
     * @return true when the tab's content scrolls with the page
     */
    boolean isScrollable();

    /**
     * @return true when the content fills the height of the tab
     */
    boolean fillsViewport();

    /**
     * @param margin the space to leave above the content, in pixels
     */
    void setTopMargin(int margin);

    /**
     * Called when the tab is selected.
     */
    void onTabSelected();
}
