package com.selbero.azimov.game;

/**
 * Holds a single GameTab, set once at construction and exposed through its getter.
 */
public class ItemHolder {

    private final GameTab item;

    public ItemHolder(GameTab item) {
        this.item = item;
    }

    public GameTab getItem() {
        return item;
    }
}
