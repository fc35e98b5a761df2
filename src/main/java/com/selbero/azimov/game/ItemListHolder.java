package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Holds a list of GameTab items; the reference is fixed, and the getter returns the same list.
 */
public class ItemListHolder {

    private final ArrayList<GameTab> items;

    public ItemListHolder(ArrayList<GameTab> items) {
        this.items = items;
    }

    public ArrayList<GameTab> getItems() {
        return items;
    }
}
