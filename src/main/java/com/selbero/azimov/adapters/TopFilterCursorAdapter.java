/*
 * Binds the top filter rows from a cursor on top of RowAdapter, reading the id, title, color and
 * thumbnail URL from columns 0 to 3. Row id -1 stands for the all-items entry and takes its icon
 * and bar color from the theme. Other rows show either a thumbnail or a parsed color bar. The row
 * whose id equals the selected id shows a checkmark, and setSelectedId changes which row that is
 * for later bindings.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.ViewCache;

/**
 * Adapter for the top filter list.
 */
public class TopFilterCursorAdapter
        extends
        RowAdapter
{
    // the selection key
    private long selectedId;

    public TopFilterCursorAdapter(Context context, View.OnClickListener clickListener, long selectionId)  {
        super(context, null, clickListener);

        // The selected id is compared with each row's id to decide the checkmark.
        selectedId = selectionId;

    }

    @Override
    protected int getLayoutIdForCursor(Cursor c) {
        return R.layout.row_top_filter;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // reuse or create the view if necessary and set the tag
        ViewCache views = getHolder(view);

        // get the row data
        int id = cursor.getInt(0);
        // Columns are read by index, so the query must keep the order id, title, color, thumbnail
        // URL.
        String title = cursor.getString(1);
        String color = cursor.getString(2);
        String thumbUrl = cursor.getString(3);

        // set the tag
        bindTag(view, id);

        // get the thumbnail view
        ImageView topFilterThumbnailView = (ImageView)
                views.getView(R.id.top_filter_thumbnail);
        View topFilterColorBar = views.getView(R.id.top_filter_color_bar);

        // show the "all" item?
        if (id == -1) {
            // set icon via theme
            bindImage(
                    topFilterThumbnailView,
                    null,
                    ThemeManager.ThemeDrawableBuilder
                            .of(context)
                            .withResId(
                                    R.drawable.filters_topfilter_all_thumb)
                            .build());
            setVisible(topFilterThumbnailView, true);

            // set color via theme
            int barColor = ThemeManager.ThemeIntBuilder.of(context)
                    .withResId(
                            R.color.filters_topfilter_all_color)
                    .getInt().intValue();
            setBackgroundAndShow(topFilterColorBar, barColor);
        } else {
            // A thumbnail wins over a color: when a URL exists the bar is set transparent even if
            // a color is given, and the bar shows a color only when there is no URL.
            boolean isThumbUrl = !TextUtils.isEmpty(thumbUrl);
            // show/hide the thumb based on the url
            if (isThumbUrl) {
                bindImage(topFilterThumbnailView,
                        thumbUrl, null);
                setVisible(topFilterThumbnailView, true);
            } else {
                setVisible(topFilterThumbnailView, false);
            }

            // try and set the color
            if (TextUtils.isEmpty(color) || isThumbUrl) {
                setBackgroundAndShow(topFilterColorBar, context
                        .getResources().getColor(R.color.transparent));
            } else {
                Integer barColor = ViewUtils
                        .parseHexColor(color);
                // When the color string does not parse, the bar is not touched during this bind.
                if (barColor != null) {
                    setBackgroundAndShow(topFilterColorBar, barColor);
                }
            }
        }

        // set the overview text
        TextView titleView = (TextView) views.getView(R.id.title);
        setText(titleView, title);

        // show the checkmark if necessary
        setVisible(views.getView(R.id.checkmark),
                (id == selectedId));
    }

    /**
     * The Integer is unboxed into the long field, so it must not be null.
     */
    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }
}
