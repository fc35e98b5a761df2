/*
 * An item of kind TILE that carries a text label and has a weight read once, at construction, from
 * the theme value "matches_tile_weight" (default 1).
 */
package com.pritelor.library.feature.items;

import android.graphics.Color;

import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.TopFilter;

public class TileItem extends BaseItem {
    private String label = "";
    private int weight;

    public TileItem(DataObject model, String label) {
        super(model);
        this.label = label;
        this.weight = ThemeManager.getInt("matches_tile_weight", 1);
    }

    @Override
    public ItemKind getKind() {
        return ItemKind.TILE;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        // The color starts fully transparent. Only an Event2 model can replace it, with the color
        // of a TopFilter built from its display style, and a result of -1 leaves the transparent
        // color.
        int color = Color.parseColor("#00000000");

        if (model instanceof Event2) {
            int displayStyle = ((Event2) model).getDisplayStyle();
            int colorUnparsed = new TopFilter(displayStyle).getColor();
            if (colorUnparsed != -1) {
                color = colorUnparsed;
            }
        }

        return color;
    }
}
