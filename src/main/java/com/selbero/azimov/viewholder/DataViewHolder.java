/*
 * Base holder for list rows filled from a DataObject: each subclass wraps its row view, and bind
 * writes one item into it with the host activity at hand.
 */
package com.selbero.azimov.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.model2.DataObject;

/**
 * A list row that shows one data object.
 */
public abstract class DataViewHolder extends RecyclerView.ViewHolder {

    public DataViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(DataObject item, Activity activity);
}
