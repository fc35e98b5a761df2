/*
 * Shows profile tiles as grid cells whose views are built in code rather than inflated. setTiles
 * swaps in a copy of the given list and redraws every cell. The lookup from getSpanSizeLookup
 * reads that same list, so it has to be set on the GridLayoutManager that displays this adapter.
 * Each TileHolder builds its fixed column of views once. bind then sets every view from one tile,
 * so a recycled cell keeps nothing from the tile it showed before.
 */
package com.selbero.azimov.adapters;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.model2.tiles.ProfileTile;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.AzimovTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of the attendee's profile screen, in a grid: each tile shows its icon, title, subtitle
 * and count, spans its number of columns and opens its target when tapped.
 */
public class ProfileTilesAdapter extends RecyclerView.Adapter<ProfileTilesAdapter.TileHolder> {

    private final FragmentActivity activity;
    private final int columnCount;
    private List<ProfileTile> tiles = new ArrayList<>();

    public ProfileTilesAdapter(FragmentActivity activity, int columnCount) {
        this.activity = activity;
        this.columnCount = columnCount;
    }

    public void setTiles(List<ProfileTile> tiles) {
        // Null becomes an empty list. Copying the list means later changes to the caller's list
        // neither show up here nor disagree with the counts the RecyclerView was told about.
        this.tiles = tiles == null ? new ArrayList<ProfileTile>() : new ArrayList<>(tiles);
        notifyDataSetChanged();
    }

    /**
     * @return the column span of each tile, at most the grid's column count
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = tiles.get(position).getColumnSpan();
                // The span is clamped to the range 1 to columnCount. With 3 columns, a span of 5
                // gives 3, and a span of 0 or below gives 1.
                return Math.max(1, Math.min(span, columnCount));
            }
        };
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every cell has the same layout.
        return new TileHolder(parent);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        holder.bind(tiles.get(position));
    }

    class TileHolder extends RecyclerView.ViewHolder {

        private final LinearLayout layout;
        private final ImageView icon;
        private final TextView title;
        private final TextView subtitle;
        private final TextView count;

        TileHolder(ViewGroup parent) {
            // The row's root is a plain LinearLayout; icon, count, title and subtitle are stacked
            // in it in that order.
            super(new LinearLayout(parent.getContext()));
            layout = (LinearLayout) itemView;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = AppUtil.dimensToPx(8);
            layout.setPadding(padding, padding, padding, padding);

            icon = new ImageView(parent.getContext());
            int iconSize = AppUtil.dimensToPx(40);
            layout.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

            count = new AzimovTextView(parent.getContext(), android.graphics.Typeface.BOLD);
            count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            layout.addView(count);

            title = new AzimovTextView(parent.getContext(), android.graphics.Typeface.BOLD);
            title.setGravity(Gravity.CENTER);
            layout.addView(title);

            subtitle = new AzimovTextView(parent.getContext());
            subtitle.setGravity(Gravity.CENTER);
            layout.addView(subtitle);
        }

        void bind(ProfileTile tile) {
            // A height of 0 or below lets the cell wrap its content. The params are set on each
            // bind because a recycled cell may still carry another tile's height.
            int height = tile.getHeight() > 0 ? AppUtil.dimensToPx(tile.getHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            layout.setBackground(tile.getBackground());

            // Icon id 0 means no icon, and GONE frees its space. VISIBLE is set again in the other
            // branch because the cell may have hidden it for an earlier tile.
            if (tile.getIconResId() != 0) {
                icon.setImageResource(tile.getIconResId());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            // The badge count is used when the count is not positive. Count 0 with badge 3 shows
            // "3"; when both are 0 the count view is hidden.
            int tileCount = tile.getCount() > 0 ? tile.getCount() : tile.getBadgeCount();
            count.setText(String.valueOf(tileCount));
            count.setVisibility(tileCount > 0 ? View.VISIBLE : View.GONE);
            count.setTextColor(tile.getColor());

            title.setText(tile.getTitle());
            title.setTextColor(tile.getColor());

            String sub = tile.getSubtitle(activity);
            subtitle.setText(sub);
            // A null or empty subtitle is hidden, so it takes no space under the title.
            subtitle.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
            subtitle.setTextColor(tile.getColor());

            // Setting the listener on every bind replaces the previous tile's target.
            layout.setOnClickListener(tile.getOnClickListener(activity));
        }
    }
}
