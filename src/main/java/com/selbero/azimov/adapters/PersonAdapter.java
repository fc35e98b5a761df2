package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtils;

/**
 * Person
 *
 */
public class PersonAdapter extends RowAdapter {

    /**
     * Construct with context and onClick listener
     *
     * @param context
     * @param listener
     */
    public PersonAdapter(Context context,
            View.OnClickListener listener) {

        // call super
        super(context, null, listener);

    }

    /**
     * Layout id for adapters
     *
     * @return
     */
    @Override
    protected int getLayoutIdForCursor(Cursor cur) {
        return R.layout.row_1line;
    }

    /**
     * Bind the view
     *
     * @param view
     * @param context
     * @param cursor
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The cursor must supply the id, title and thumbnail URL in columns 0, 1 and 2.
        long id = cursor.getLong(0);
        // title
        String title = cursor.getString(1);
        // thumbnail
        String image = cursor.getString(2);
        // bind tag
        bindTag(view, id);

        // title
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        setText(txtTitle, title);

        ImageView imgThumb = (ImageView) view.findViewById(R.id.thumbnail);
        // Visibility is set both ways on every bind because rows are recycled.
        if(AppSettings.isPersonThumbnailsEnabled()){
            setVisible(imgThumb, true);
            // Person rows reuse the attendee placeholder while the image loads.
            bindImage(imgThumb, image, ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.ATTENDEE));
        } else {
            setVisible(imgThumb, false);
        }

    }

}
