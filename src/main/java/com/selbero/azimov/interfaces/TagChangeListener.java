package com.selbero.azimov.interfaces;

import java.util.Collection;

/**
 * Told when the tags of a selection change.
 */
public interface TagChangeListener {

    /**
     * @param tags all the tags of the selection, selected or not
     */
    void onTagsChanged(Collection<TagItem> tags);
}
