package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adapter class that shows a list of footer views.
 *
 */
public class FooterListAdapter extends RowAdapter {

    /**
     * These views are returned as the rows themselves and are never recycled, so a view should be
     * added only once.
     */
    private ArrayList<View> footerViews = new ArrayList<>();
    private boolean hidden = false;

    public FooterListAdapter(Context context) {
        super(context, null, null);
    }

    /**
     * Add a footer view and notify the list
     */
    public void addFooterView(View footerView) {
        addFooterView(footerView, true);
    }
    /**
     * Add a footer view, notifying the list if requested
     */
    public void addFooterView(View footerView, boolean notify) {
        // Null footers are ignored and the list is not notified.
        if (footerView == null) return;
        this.footerViews.add(footerView);
        if(notify){
            this.notifyDataSetChanged();
        }
    }
    
    /**
     * Hide all footer views
     */
    public void hideFooters(){
        // This only sets the hidden flag. Once set, getCount returns 0, and nothing here clears
        // it.
        this.hidden = true;
    }
    
    /**
     * getView
     *
     * @return the footer view at the position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the stored view is returned, so position must be below
        // getCount.
        return footerViews.get(position);
    }
    /**
     * getCount 
     *
     */
    @Override
    public int getCount() {
        return hidden ? 0 : footerViews.size();
    }
    
    @Override
    public void bindView(View view, Context context, Cursor c) {
        super.bindView(view, context, c);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup vg) {
        return null;
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cur) {
        return 0;
    }
}
