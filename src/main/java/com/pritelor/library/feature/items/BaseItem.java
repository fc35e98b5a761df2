/*
 * Wraps a DataObject model as a Match. The id comes from the model's serial, the picture from its
 * big or regular URL, and the type from its type string, while subclasses supply the kind and
 * weight. Equality and hashing both combine kind and id, so two items of the same class whose
 * models share a serial count as equal.
 */
package com.pritelor.library.feature.items;

import android.text.TextUtils;

import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model.DataObjectType;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseItem implements Match {
    protected DataObject model = null;
    protected final ArrayList<String> tags = new ArrayList<>();

    public BaseItem(DataObject model)
    {
        this.model = model;
    }

    @Override
    public String getId() {
        // Concatenation turns the numeric serial into a string, so serial 42 gives "42".
        return "" + model.getSerial();
    }

    // Falls back to the regular picture when no big one is set
    @Override
    public String getPictureUrl() {
        String pictureBigUrl = model.getPictureBigUrl();
        if (TextUtils.isEmpty(pictureBigUrl))
            return model.getPictureUrl();

        return pictureBigUrl;
    }

    @Override
    public abstract ItemKind getKind();

    @Override
    public DataObject getModel() {
        return model;
    }

    @Override
    public Collection<String> getTags() {
        return tags;
    }

    @Override
    public DataObjectType getType() {
        // The type string is upper-cased to match enum constant names; a string with no matching
        // constant makes valueOf throw IllegalArgumentException.
        return DataObjectType.valueOf(model.getType().toUpperCase());
    }

    @Override
    public String getName() {
        return model.getName();
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = result + getId().hashCode();
        result = 31 * result + getKind().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        // Requiring the same runtime class keeps a TagItem and a TileItem with equal ids apart, in
        // line with hashCode.
        if (!getClass().equals(o.getClass())) return false;
        Match other = (Match) o;
        return getKind().equals(other.getKind()) && other.getId().equals(getId());
    }

    @Override
    public boolean isValid() {
        return ItemKind.INVALID != getKind() && model != null && model.hasSerial();
    }

}
