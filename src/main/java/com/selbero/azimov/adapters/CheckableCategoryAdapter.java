package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ViewUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Checkable Category Adapter
 *
 */
public class CheckableCategoryAdapter extends RowAdapter {

    // the selected ids
    private Set<Long> selectedIds = new HashSet<Long>();
    // the category type
    private String categoryType;

    /**
     * Construct
     *
     * @param context
     * @param type
     * @param listener
     * @param selectedIds
     */
    public CheckableCategoryAdapter(final Context context, final String type,
            View.OnClickListener listener, final Set<Long> selectedIds) {

        // super - with null cursor
        super(context, null, listener);

        // set local type
        this.categoryType = type;
        // The set is held, not copied, so selections the caller changes show on the next bind.
        // isSelected and the count badge read it directly.
        this.selectedIds = selectedIds;
    }

    /**
     * Get a view
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    /**
     * Layout ID for cursor
     *
     * @param c
     * @return
     */
    @Override
    protected int getLayoutIdForCursor(Cursor c) {

        return R.layout.row_1or2lines_checkable;
    }

    /**
     * Create a new view and tag
     *
     * @param context
     * @param cursor
     * @param parent
     * @return
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The category type is stored under its own key so it does not collide with the id kept in
        // the default tag.
        View v = super.newView(context, cursor, parent);
        // add the tag
        v.setTag(R.id.tag_category_type, this.categoryType);
        // now return
        return v;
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

        // get widgets
        ImageView imgThumbnail = (ImageView) v.findViewById(R.id.thumbnail);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        ImageButton btnCheckmark = (ImageButton) v.findViewById(R.id.checkmark);
        TextView txtSelection = (TextView) v.findViewById(R.id.selection);
        View imgArrow = v.findViewById(R.id.arrow);
        // assign ID
        long id = c.getLong(0);
        // Cursor columns used here: 0 id, 2 title, 5 comma-separated child ids, 6 hex color.
        String title = c.getString(2);// title
        c.getString(3);
        String categories = c.getString(5);
        // set up the local categories
        Set<Long> localCat = new HashSet<Long>();
        // Empty or "0" means the row has no children. "4,7,9" gives {4, 7, 9}. A non-numeric entry
        // throws NumberFormatException.
        if (!TextUtils.isEmpty(categories) && !categories.equals("0")) {
            // parse categories
            for (String cat : TextUtils.split(categories, ",")) {
                localCat.add(Long.parseLong(cat));
            }
        }

        // color - or not
        String color = c.getString(6);

        // save the ID
        v.setTag(id);
        // thumbnail - give initial state
        Integer iColor = ViewUtils.parseHexColor(color);
        // A missing or unparseable color hides the swatch.
        if (iColor != null) {
            setBackground(imgThumbnail, new ColorDrawable(iColor));
            // ensure visible
            imgThumbnail.setVisibility(View.VISIBLE);
        } else {
            imgThumbnail.setVisibility(View.GONE);
        }

        // title
        txtTitle.setText(title);

        // set up buttons
        // counts - selected categories in current vs total categories for this row
        int filteredCount = AppUtil.intersect(this.selectedIds, localCat).size();
        // A leaf row shows a checkmark whose state reflects whether its own id is selected.
        if (localCat.isEmpty()) {
            // this has no children - so add the checkmark
            btnCheckmark.setImageDrawable(ThemeManager.getDrawable(context, R.drawable.btn_checkmark));
            btnCheckmark.setSelected(isSelected(id));
            // set visibility
            btnCheckmark.setVisibility(View.VISIBLE);
            txtSelection.setVisibility(View.GONE);
            imgArrow.setVisibility(View.GONE);
        } else {
            // A parent row with no selected children shows an arrow. Otherwise it shows a badge
            // with the selected count, or the "all" string when every child is selected. For
            // example, children {4, 7, 9} with {7, 9} selected show "2".
            if (filteredCount == 0) {
                txtSelection.setVisibility(View.GONE);
                imgArrow.setVisibility(View.VISIBLE);
            } else {
                String selection = (localCat.size() == filteredCount) ?
                        context.getString(R.string.all) : Integer.toString(filteredCount);
                // The badge text color and background come from the theme on every bind.
                int tc = ThemeManager.ThemeIntBuilder.of(context).withResId(R.color.filters_selection_textColor).getInt();
                Drawable bg = ThemeManager.ThemeDrawableBuilder.of(context).withResId(R.drawable.filters_selection_bg).build();
                txtSelection.setText(selection);
                txtSelection.setTextColor(tc);

                ResourceUtils.setBackground(txtSelection, bg);
                // set up
                imgArrow.setVisibility(View.GONE);
                txtSelection.setVisibility(View.VISIBLE);
            }

            // hide the contents
            btnCheckmark.setVisibility(View.GONE);
        }
    }

    /**
     * Check if selected
     *
     * @param id
     * @return
     */
    protected boolean isSelected(long id) {
        // Long.valueOf boxes the id, so lookup relies on Long equality.
        return this.selectedIds.contains(id);
    }

}
