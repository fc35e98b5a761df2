/*
 * Binds category rows from a cursor whose columns are read by position: 0 is the id, 1 is a count,
 * 2 is the title and 3 is an image URL. The short constructor supplies a click listener that reads
 * the id stored as the row's tag by bindView. By category type, it then picks either a
 * sub-category screen or a listing screen and posts a navigation request for it. bindView hides
 * the favorite widget, binds the section header, tags the row, picks a placeholder by category
 * type for the thumbnail, and appends the count to the title when counts are enabled.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Category;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.navigation.requests.NavigationRequest;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ImageUtils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor Adapter for Categories & Event Types
 *
 */
public class CategoryAdapter extends RowAdapter {

    // the type of category
    private String categoryType;

    // the key
    private String titleKey;
    private String subtitleKey;

    /**
     * Constuct with existing cursor adapter
     *
     * @param context
     * @param cur
     * @param type
     */
    public CategoryAdapter(final Context context, Cursor cur, final String type) {
        // The clicked view's tag must be the Long id that bindTag stored during bindView, or the
        // cast fails.
        this(context, cur, new View.OnClickListener() {

            /**
             * Open
             * @param v
             */
            @Override
            public void onClick(View v) {
                Long id = (Long) v.getTag();
                Category category = new Category(type, id);
                // Whether the category has children decides the path: for example, an
                // "event_category" with children opens "/event_category", and one without children
                // opens "/events".
                boolean subCategories = category.hasChildren(context);

                String path = "";
                if (type.equals("event_category")) {
                    path = subCategories ? "/event_category" : "/events";
                } else if (type.equals("venue_category")) {
                    path = subCategories ? "/venue_category" : "/venues";
                } else if (type.equals("event_type_category")) {
                    path = subCategories ? "/index_category" : "/indexes";
                }

                // Types other than the three listed leave the path empty, so the click does
                // nothing.
                if (!TextUtils.isEmpty(path)) {
                    // navigate to the category
                    Nav nav = new Nav(path);
                    // The category id is handed to the navigation as text.
                    nav.setCategory(String.valueOf(id));
                    // navigate
                    Logger.post(new NavigationRequest(nav));
                }
            }
        }, type);
    }

    /**
     * Create with listener
     *
     * @param context
     * @param cur
     * @param listener
     * @param type
     */
    public CategoryAdapter(Context context, Cursor cur,
            View.OnClickListener listener, String type) {
        super(context, cur, listener);

        // set local type
        this.categoryType = type;
    }

    /**
     * Layout ID for cursor
     *
     * @param c
     * @return
     */
    @Override
    protected int getLayoutIdForCursor(Cursor c) {
        return R.layout.row_1line;
    }

    /**
     * Bind the view
     *
     * @param v
     * @param context
     * @param c
     */
    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);

        /**
         * Unbind the favorite
         */
        v.findViewById(R.id.favorite).setVisibility(View.GONE);

        // get widgets
        ImageView imgThumbnail = (ImageView) v.findViewById(R.id.thumbnail);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        // all headers
        List<String> keys = new ArrayList<String>(1);
        // Only the "section" key is used to build the header for this row.
        keys.add("section");
        // set up the rows
        this.bindHeaderFull(context, v, c, keys, titleKey, subtitleKey);
        // assign ID
        long id = c.getLong(0);
        // finally bind
        bindTag(v, id);

        // thumbnail
        Drawable placeholder;
        // When category thumbnails are off, the image view is hidden and no placeholder is chosen.
        if (AppSettings.isCategoryThumbnailsEnabled()) {
            imgThumbnail.setVisibility(View.VISIBLE);
            if (categoryType.equals("event_category")) {
                placeholder = ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.EVENT);
            } else if (categoryType.equals("event_type_category")) {
                placeholder = ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.INDEX);
            } else if (categoryType.equals("venue_category")) {
                placeholder = ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.VENUE);
            } else {
                placeholder = ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.GENERIC);
            }
            // An id of -1 shows the type's placeholder directly instead of starting an image load
            // from column 3.
            if (id == -1) {
                // load immediately
                imgThumbnail.setImageDrawable(placeholder); // immediate loading of the drawable
            } else {
                // load the category image
                ImageLoader.load(imgThumbnail, c.getString(3)).placeholder(placeholder).start();
            }

        } else {
            imgThumbnail.setVisibility(View.GONE);
        }

        // title
        String title = c.getString(2);// title
        boolean DISABLE_COUNTS_IN_COUNTS = AppSettings.isCategoryCountsDisabled();
        // Counts are appended unless the setting disables them, and a negative count is left off:
        // title "Music" with count 4 shows "Music (4)", while count -1 shows just "Music".
        if (DISABLE_COUNTS_IN_COUNTS == false) {// optional counts
            int count = c.getInt(1);
            if (count >= 0) {
                title = title + " (" + count + ")";
            }
        }
        // set the title
        txtTitle.setText(title);
    }

}
