package com.selbero.azimov.interfaces;

import android.view.Menu;

import com.selbero.azimov.detail.section.HeaderSectionImpl;
import com.selbero.azimov.model2.DataObject;

import java.util.List;

/**
 * Builds and holds the sections of a detail screen for one item.
 */
public interface SectionProvider {

    /**
     * Builds the sections again from the item's display settings.
     */
    void loadSections();

    /**
     * Refreshes every section and the header.
     */
    void refresh();

    /**
     * Destroys the sections and forgets them.
     */
    void release();

    /**
     * @return the sections, without the header
     */
    List<FormItem> getSections();

    /**
     * @return the header section, or null
     */
    HeaderSectionImpl getHeader();

    /**
     * @return the item the sections are for
     */
    DataObject getListModel();

    /**
     * @return the display type of the item, which picks its tabs
     */
    String getTitle();

    /**
     * Adds the provider's own items to the options menu.
     */
    void prepareMenu(Menu menu);
}
