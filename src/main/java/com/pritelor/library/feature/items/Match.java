package com.pritelor.library.feature.items;

import com.selbero.azimov.model.DataObjectType;
import com.selbero.azimov.model2.DataObject;

import java.util.Collection;

/**
 * One matched object as a row element of the matches list. Its kind picks the view it is shown in;
 * its weight is the room it takes in a row.
 */
public interface Match {

    /**
     * The views a match can be shown in.
     */
    enum ItemKind {
        CELL,
        TILE,
        TAG,
        EMPTY,
        INVALID;

        /**
         * @return the kind of the given name, or INVALID for a null or unknown name
         */
        public static ItemKind fromString(String name) {
            if (name != null) {
                for (ItemKind kind : values()) {
                    if (kind.name().equalsIgnoreCase(name)) {
                        return kind;
                    }
                }
            }
            return INVALID;
        }
    }

    String getId();

    String getPictureUrl();

    String getName();

    ItemKind getKind();

    DataObject getModel();

    DataObjectType getType();

    Collection<String> getTags();

    int getWeight();

    boolean isValid();
}
