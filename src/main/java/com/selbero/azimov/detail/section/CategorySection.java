/*
 * Shows the item's categories as a vertical list of rows inside a ShowAllLayout. createView builds
 * the layout with a ViewCreator, creates the CategoryAdapter and then starts the loader.
 * onCreateLoader asks the item for its categories query, and onLoadFinished hands the cursor to
 * the adapter and rebuilds the rows. Visibility follows the adapter's row count, so the section
 * stays hidden until a load returns at least one row, and onLoaderReset detaches the cursor from
 * the adapter.
 */
package com.selbero.azimov.detail.section;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapters.CategoryAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.interfaces.ViewCreator;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.view.ShowAllLayout;

/**
 * Categories displayed as row views
 */
public class CategorySection extends DetailsSection {

    /**
     * Null until createView runs initAdapter. getAttachState and onLoaderReset check for that.
     */
    CategoryAdapter categoryAdapter;

    public CategorySection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);
    }

    @Override
    public View createView(ViewGroup parent) {

        ShowAllLayout layout = new ShowAllLayout(getContext());
        layout.setViewCreator(new ViewCreator() {
            @Override
            public View createItemView(int position, ViewGroup parent) {

                // Rows are built from the adapter's cursor only while it is open. After a swap to
                // null or a close, a blank View takes the row's place instead of reading from the
                // cursor.
                Cursor c = categoryAdapter.getCursor();
                if (c != null && !c.isClosed()) {
                    return categoryAdapter.getView(position, null, parent);
                } else {
                    return new View(Controller.getAppContext());
                }

            }

            @Override
            public View createDivider() {
                // Each divider is a full-width line one pixel high, coloured from the details
                // divider colour resource.
                Context context = Controller.getAppContext();
                View v = new View(context);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.details_divider_line));
                return v;
            }
        });

        // WRAP_CONTENT height lets the section grow with however many rows populate adds.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The adapter has to exist before the loader starts, because onLoadFinished and the row
        // creator both use it, so initAdapter runs ahead of startLoader below.
        layout.setOrientation(LinearLayout.VERTICAL);

        // initialize the category adapter
        initAdapter();

        // start loader
        startLoader();

        return layout;
    }

    /**
     * Create the category adapter
     */
    private void initAdapter() {

        // get the source
        String source = "venue_category";
        // The category source depends on the item type: event items read "event_category",
        // event_type items read "event_type_category", and anything else keeps "venue_category".
        if (item.isType("event")) {
            source = "event_category";

        } else if (item.isType("event_type")) {
            source = "event_type_category";
        }

        // init the adapter
        categoryAdapter = new CategoryAdapter(context, null, source);
        // The adapter starts with no cursor, so rows appear only after onLoadFinished swaps one
        // in.
        categoryAdapter.enableDetailsStyle();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query comes from the item itself, so the item, not this section, decides which
        // categories load.
        return item.buildCategoriesQuery(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                                Cursor cursor) {

        // The base class handles the load first. The adapter then takes the new cursor and the
        // rows are rebuilt from it.
        super.onLoadFinished(loader, cursor);

        // set the cursor
        categoryAdapter.swapCursor(cursor);
        refreshList();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // release the cursor held by the adapter
        if (categoryAdapter != null) {
            categoryAdapter.swapCursor(null);
        }
    }

    @Override
    public FormItem.VisibilityState getAttachState() {

        // Starts HIDDEN and becomes VISIBLE only when the adapter exists and reports at least one
        // row. For example, before createView has run the section is HIDDEN.
        FormItem.VisibilityState visibility = FormItem.VisibilityState.HIDDEN;
        if (categoryAdapter != null && categoryAdapter.getCount() > 0) {
            visibility = FormItem.VisibilityState.VISIBLE;
        }

        return visibility;
    }

    /**
     * Refresh the list of categories
     */
    private void refreshList() {
        // Nothing is drawn before the section's view exists. A load that finishes earlier only
        // updates the adapter.
        if (view != null) {

            // Uses getAttachState, so an empty result collapses the view with GONE and a non-empty
            // one shows it again.
            if (getAttachState() != FormItem.VisibilityState.VISIBLE) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            // add the list again
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Posting defers the rebuild to the view's message queue, after the load
                    // callback returns. The listener is notified only once the new rows are in
                    // place.
                    populateList((ShowAllLayout) view);
                    notifyListener();
                }
            });
        }
    }

    /**
     * Populate the category list
     *
     * @param layout layout receiving the category rows
     */
    private void populateList(ShowAllLayout layout) {
        // Old rows are cleared so that a reload replaces the list rather than appending to it.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        // Requests positions 0 up to the row count; each row comes from createItemView above. For
        // example, 4 categories give positions 0 to 3.
        layout.populate(0, categoryAdapter.getCount());
    }
}
