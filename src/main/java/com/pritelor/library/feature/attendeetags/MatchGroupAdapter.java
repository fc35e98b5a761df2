package com.pritelor.library.feature.attendeetags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import com.pritelor.library.feature.items.ItemBucket;

/**
 * An adapter for a collection of {@link ItemBucket}
 * instances. Will instantiate the views {@link MatchRowView}
 * for each row.
 */
public class MatchGroupAdapter extends BaseAdapter {

    /**
     * Internal list of groups
     */
    private List<ItemBucket> groups = new ArrayList<>();

    /**
     * React to clicks on individual items
     */
    private View.OnClickListener clickListener;

    /**
     * React to clicks on the rating buttons
     */
    private MatchItemView.RatingClickListener ratingListener;

    /**
     * Long click listener
     */
    private View.OnLongClickListener longClickListener;

    /**
     * Used to generate individual views for the groups
     */
    private final ListController rowFactory;

    /**
     * Default constructor
     *
     * @param longClickListener long click listener
     * @param clickListener     item click listener
     * @param ratingListener    rating click listener
     * @param rowFactory        factory of the row views
     */
    public MatchGroupAdapter(View.OnLongClickListener longClickListener, View.OnClickListener clickListener,
                             MatchItemView.RatingClickListener ratingListener,
                             ListController rowFactory) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.ratingListener = ratingListener;
        this.rowFactory = rowFactory;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    /**
     * Get the bucket at a specific position
     */
    public ItemBucket getGroup(int i) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return groups.get(i);
    }

    /**
     * Get item will also return an item bucket
     */
    @Override
    public Object getItem(int i) {
        return getGroup(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so a bucket's id changes when setGroups swaps the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // rowFactory decides whether convertView is reused. The group and all listeners must be
        // set before bindItems, which applies them to every tile; bindItems first sends any old
        // tiles back to the pool.
        MatchRowView rowView = rowFactory.obtainRowView(parent.getContext(), convertView);

        // set the managing group
        rowView.setGroup(groups.get(position));
        // set the on long click
        rowView.setItemLongClick(longClickListener);
        // set the click Listener
        rowView.setItemClick(this.clickListener);
        // set the rating click Listener
        rowView.setOnRatingClickListener(ratingListener);


        // create layout params
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        // assign those to the view
        rowView.setLayoutParams(layoutParams);

        // bind onto the view the items
        rowView.bindItems();

        rowView.setTag(rowView.hashCode());

        return rowView;
    }

    /**
     * Set the groups
     */
    public void setGroups(List<ItemBucket> groups) {
        // The list is stored as given, not copied, and must not be null, since getCount reads its
        // size.
        this.groups = groups;
        // refresh
        notifyDataSetChanged();
    }
}
