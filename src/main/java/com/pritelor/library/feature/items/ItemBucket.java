package com.pritelor.library.feature.items;

import java.util.ArrayList;
import java.util.List;

/**
 * A method for fitting a variety of items/types of variable width into
 * a predefined set of slots based on a coarse category and weighting system.
 */
public class ItemBucket {
    private final List<Match> items = new ArrayList<>();
    private final int capacity;

    /**
     * A large bucket holds weight 4, a small one 2.
     */
    public ItemBucket(boolean isLarge) {
        if (isLarge) {
            capacity = 4;
        } else {
            capacity = 2;
        }
    }

    /**
     * The item fits only if the total weight stays within capacity. Example: a large bucket
     * holding a tag (2) and a weight-1 tile has used 3, so another tag is refused but another such
     * tile fits.
     */
    public boolean tryAdd(Match item) {
        if (usedWeight() + item.getWeight() <= capacity) {
            items.add(item);
            return true;
        } else {
            return false;
        }
    }

    public int size() {
        return items.size();
    }

    public int getCapacity() {
        return capacity;
    }

    public Match get(int i) {
        return items.get(i);
    }

    private int usedWeight() {
        int total = 0;
        for (Match item : items) {
            total += item.getWeight();
        }
        return total;
    }
}
