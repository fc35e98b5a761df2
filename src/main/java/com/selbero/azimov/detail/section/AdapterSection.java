/*
 * Shows a cursor-backed section as a vertical LinearLayout with one child view per row of a
 * RowAdapter that the subclass supplies. createView builds the container, asks the subclass for
 * the adapter, adds any rows the adapter already has and then starts the loader. Each finished
 * load swaps the new cursor into the adapter and rebuilds the row views. The section counts as
 * visible when the adapter has rows or when a subclass offers an empty view.
 */
package com.selbero.azimov.detail.section;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;

public abstract class AdapterSection extends DetailsSection {

    /**
     * Created in createView and null until then, so refreshAdapterViews checks it before
     * rebuilding rows.
     */
    private LinearLayout container;

    protected RowAdapter adapter;

    public AdapterSection(Cursor cursor, ContentHost contentHost, DataObject object) {
        super(cursor, contentHost, object);
    }

    @Override
    protected View createView(ViewGroup parent) {
        Context context = activityRef.get();
        if ( context == null ) {
            context = Controller.getAppContext();
        }

        ViewGroup.LayoutParams containerLayoutParams =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                       ViewGroup.LayoutParams.WRAP_CONTENT);

        container = new LinearLayout(context);
        container.setLayoutParams(containerLayoutParams);
        container.setOrientation(LinearLayout.VERTICAL);

        // The adapter has to exist before the loader starts, because onLoadFinished only swaps a
        // cursor into a non-null adapter.
        adapter = createAdapter();
        bindAdapterViews();
        startLoader();

        return container;
    }

    /**
     * Rows are rebuilt and the listener is told of the visibility change only once the view
     * exists; notifyListener runs in either case.
     */
    protected void refreshAdapterViews() {
        if ( container != null ) {
            bindAdapterViews();
            listener.onVisibilityChanged(this);
        }
        notifyListener();
    }

    protected void bindAdapterViews() {
        // Each call drops every old row view and creates new ones with a null convertView, so no
        // views are recycled: a 5-row adapter creates 5 new views on every refresh.
        container.removeAllViews();

        if ( adapter == null ) {
            return;
        }

        for ( int i = 0; i < adapter.getCount(); i++ ) {
            View view = adapter.getView(i, null, container);
            container.addView(view);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        if ( adapter != null ) {
            adapter.swapCursor(data);
            updateVisibility();
            refreshAdapterViews();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if ( adapter != null ) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public VisibilityState getAttachState() {
        VisibilityState state = VisibilityState.HIDDEN;
        // For example, 0 rows and no empty view gives HIDDEN, while 0 rows with a subclass empty
        // view gives VISIBLE.
        if ( adapter != null && (adapter.getCount() > 0 || getEmptyView() != null ) ) {
            state = VisibilityState.VISIBLE;
        }
        return state;
    }

    /**
     * A subclass that returns a non-null view here keeps the section VISIBLE in getAttachState
     * even when the adapter has no rows.
     */
    protected View getEmptyView() {
        return null;
    }

    protected abstract RowAdapter createAdapter();

    @Override
    protected boolean shouldApplyStyle() {
        return true;
    }
}
