/*
 * Fills a slot with an EMPTY item that takes the same weight, model and type as the wrapped
 * delegate. Its id is fixed at "-1", its name is empty, its picture is null, its tags are a fresh
 * empty list, and it always reports itself valid.
 */
package com.pritelor.library.feature.items;

import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model.DataObjectType;

import java.util.ArrayList;
import java.util.Collection;

public class PlaceholderItem implements Match {
    private Match delegate;

    public PlaceholderItem(Match delegate) {
        this.delegate = delegate;
    }

    @Override
    public ItemKind getKind() {
        return ItemKind.EMPTY;
    }

    @Override
    public Collection<String> getTags() {
        return new ArrayList<>();
    }

    @Override
    public int getWeight() {
        return delegate.getWeight();
    }

    @Override
    public DataObject getModel() {
        return delegate.getModel();
    }

    @Override
    public DataObjectType getType() {
        return delegate.getType();
    }

    @Override
    public String getId() {
        return "-1";
    }

    @Override
    public String getPictureUrl() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
