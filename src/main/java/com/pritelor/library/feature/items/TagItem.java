/*
 * An item of kind TAG with a fixed weight of 2, whose tags are copied from the given list when it
 * is constructed.
 */
package com.pritelor.library.feature.items;

import com.selbero.azimov.model2.DataObject;

import java.util.List;

public class TagItem extends BaseItem {
    public TagItem(DataObject model, List<String> tags) {
        super(model);
        this.tags.addAll(tags);
    }

    @Override
    public ItemKind getKind() {
        return ItemKind.TAG;
    }

    @Override
    public int getWeight() {
        return 2;
    }
}
