package com.selbero.azimov.interfaces;

import java.util.Collection;

/**
 * The tags of an attendee, which can be selected, deselected and saved.
 */
public interface TagSelection {

    /**
     * @return true when at least one tag is selected
     */
    boolean hasSelectedTags();

    Collection<TagItem> getSelectedTags();

    void selectTag(TagItem tag);

    void deselectTag(TagItem tag);

    void addListener(TagChangeListener l);

    void removeListener(TagChangeListener l);

    /**
     * Stores the tags and sends the selected ones with the profile.
     */
    void save();

    /**
     * @return a loader of the tags whose name contains the query, best matches first
     */
    androidx.loader.content.CursorLoader searchTags(String query);
}
