/*
 * Shows a list of Role objects in a RecyclerView, one row per item: each row is inflated from
 * RoleViewHolder's layout and filled by that holder's bind method, and setItems replaces the whole
 * list and redraws.
 */
package com.selbero.azimov.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.sync.Role;
import com.selbero.azimov.viewholder.RoleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so getItemCount is 0 until setItems runs. setItems keeps the caller's list
     * reference, so later edits to that list appear only after another notify.
     */
    private List<Role> items = new ArrayList<Role>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder builds only RoleViewHolder instances.
        bindItem((RoleViewHolder)holder, position);
    }

    public RoleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new RoleViewHolder(inflateRow(parent, RoleViewHolder.LAYOUT_ID));
    }

    public void bindItem(final RoleViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<Role> items) {
        this .items = items;
        notifyDataSetChanged();
    }

    private View inflateRow(ViewGroup parent, int layout) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

    }
}
