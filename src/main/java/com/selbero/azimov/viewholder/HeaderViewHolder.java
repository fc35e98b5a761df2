/*
 * Row holder for a HeaderView; binding copies only the item's name into the header title and
 * ignores the rest of the item.
 */
package com.selbero.azimov.viewholder;

import android.app.Activity;

import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.view.HeaderView;

/**
 * A section title row; the item's name is the title.
 */
public class HeaderViewHolder extends DataViewHolder {

    /**
     * Kept typed as HeaderView so bind can call setTitle without casting itemView.
     */
    private final HeaderView headerView;

    public HeaderViewHolder(HeaderView headerView) {
        super(headerView);
        this.headerView = headerView;
    }

    @Override
    public void bind(DataObject item, Activity activity) {
        headerView.setTitle(item.getName());
    }
}
