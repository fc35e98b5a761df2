/*
 * Binds attendee rows from a cursor into a one-line row layout. Each row reads its id, name,
 * thumbnail and picture URLs by column name and wraps them in an Attendee that bindTag attaches to
 * the view. It then shows the name as the title and loads the thumbnail with an attendee
 * placeholder.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.navigation3.Attendee;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

/**
 * Adapter for attendees
 */
public class AttendeeAdapter2 extends RowAdapter {

    /**
     * Constructor
     *
     * @param context       the calling context
     * @param clickListener the click listener
     */
    public AttendeeAdapter2(final Context context, final View.OnClickListener clickListener) {
        // The cursor argument is null here; the click listener goes to RowAdapter as given.
        super(context, null, clickListener);
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        // Every row uses the same one-line layout, whatever the cursor holds.
        return R.layout.row_1line;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // pass to handler
        super.bindView(view, context, cursor);

        // parse
        String attendeeId = cursor.getString(cursor.getColumnIndex("_id"));
        String attendeeName = cursor.getString(cursor.getColumnIndex("name"));
        // The thumbnail URL drives the image below; the picture URL is only carried inside the
        // Attendee tag.
        String thumbUrl = cursor.getString(cursor.getColumnIndex("thumb_url"));
        String picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));

        // container object
        final Attendee attendee = new Attendee(attendeeId, attendeeName, thumbUrl, picUrl);

        // bind tag
        bindTag(view, attendee);

        // title
        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(attendeeName);

        // image
        final ImageView image = (ImageView) view.findViewById(R.id.thumbnail);
        // Made visible on every bind, so the thumbnail shows whatever state a reused view was left
        // in.
        image.setVisibility(View.VISIBLE);
        // default image
        final Drawable defaultDrawable = ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.ATTENDEE);
        // load thumbnail
        ImageUtils.ImageLoader.load(image, thumbUrl)
                .placeholder(defaultDrawable)
                .start();
        // bind tag
        bindTag(view, attendee);
    }
}
