package com.selbero.azimov.t;

import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.model2.DataObject;

/**
 * Posted on the bus when the favourite state of an item has changed.
 */
public class FavoriteChangeEvent {

    private final FavoriteState state;

    private final DataObject item;

    public FavoriteChangeEvent(FavoriteState state, DataObject item) {
        this.state = state;
        this.item = item;
    }

    /**
     * @return the changed item when it is the given one (same type and serial), else null
     */
    public DataObject findItem(DataObject other) {
        return item != null && item.equals(other) ? item : null;
    }

    /**
     * @return true when the changed item is of the given type
     */
    public boolean affects(Class<?> type) {
        return type.isInstance(item);
    }
}
