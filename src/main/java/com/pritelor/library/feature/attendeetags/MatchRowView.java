package com.pritelor.library.feature.attendeetags;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pritelor.library.feature.items.ItemBucket;
import com.pritelor.library.feature.items.Match;

/**
 * A view that holds an number of items rendered
 * across its width
 */
public class MatchRowView extends LinearLayout {

    /**
     * Item click for every row item
     */
    private OnClickListener itemClickListener;

    /**
     * Long press for view
     */
    private OnLongClickListener longClickListener;

    /**
     * Reference to the button click listener
     */
    private MatchItemView.RatingClickListener ratingClickListener;

    /**
     * For memory management, view factory
     */
    private final MatchViewFactory factory;

    /**
     * Flag to specify whether the row is display in a wide mode (4 tiles)
     */
    private final boolean wide;

    /**
     * Bucket of items that are represented in this view
     */
    private ItemBucket group;

    /**
     * Overridden to return item views. Every child that bindItems adds is a MatchItemView; any
     * other child makes the cast in getItemAt throw.
     */
    @Override
    public View getChildAt(int index) {
        return getItemAt(index);
    }

    /**
     * Base row view,
     *
     * @param context a non-null context
     * @param factory a non-null factory to instantiate views and track list
     *                instances for memory management
     * @param wide    flag to render row in "wide" mode
     *                (4 items spread )
     */
    public MatchRowView(Context context, @NonNull MatchViewFactory factory, boolean wide) {
        super(context);

        // save
        this.factory = factory;
        this.wide = wide;

        // layout
        applyLayout(wide);
    }

    /**
     * Apply layout to the row, depending on parameters
     */
    public void applyLayout(boolean wide) {
        // standard layout
        if (wide) {
            // The weight sum is the row width in tile units. Each child gets width 0 and its match
            // weight, so a weight 1 tile takes a quarter of a wide row and half of a narrow one.
            // Weights adding up to less leave the rest of the row empty.
            setWeightSum(4);
        } else {
            setWeightSum(2);
        }

        // just horizontal
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.START);
    }

    /**
     * Set the click listener for row items
     */
    public void setItemLongClick(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Set the rating click listener
     */
    public void setOnRatingClickListener(MatchItemView.RatingClickListener ratingClickListener) {
        this.ratingClickListener = ratingClickListener;
    }

    /**
     * Bind the values from the bucket into it
     */
    public void bindItems() {
        // clean up
        factory.recycleViews(this);

        // Current children go back to the factory pool first, so a reused row keeps no stale
        // tiles. setGroup must have been called before this.
        for (int i = 0; i < group.size(); i++) {
            // get the item
            Match item = group.get(i);
            // create matching sub-view - depending on the configuration
            MatchItemView view = itemViewFor(item);
            // set on click and other listeners
            view.setOnLongClickListener(longClickListener);
            // This replaces the listener MatchItemView sets on itself, so its own onClick no
            // longer runs for taps. A null listener leaves taps without a handler. Listeners are
            // set again on every bind because pooled views can come from another row.
            view.setOnClickListener(itemClickListener);
            // set the rating listener
            view.setOnRatingClickListener(ratingClickListener);

            // create the params
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            // set the weight
            params.weight = item.getWeight();
            // assign
            view.setLayoutParams(params);

            // add view
            addView(view);
        }
    }

    /**
     * Create a view for the match - delegate to the factory
     *
     * @param item - the recommendation whose sub-view we need to create
     */
    private MatchItemView itemViewFor(Match item) {
        return factory.obtainView(item);
    }

    /**
     * Get an item view at a specific index
     */
    public MatchItemView getItemAt(int i) {
        // Throws ClassCastException when the child is not a MatchItemView.
        return (MatchItemView) super.getChildAt(i);
    }

    /**
     * Set the item click listener
     */
    public void setItemClick(OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Set a group
     */
    public void setGroup(ItemBucket group) {
        this.group = group;
    }

    /**
     * True if the list was created in a wide mode
     */
    public boolean getWide() {
        return wide;
    }
}
