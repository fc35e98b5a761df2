/*
 * Binds rows of an event cursor to catalogue row views. bindView builds an Event from the cursor's
 * current row, attaches it and the shared listeners to the view, loads the picture and sets the
 * title. It then rebuilds or hides the header on every bind, because the list reuses row views.
 * The first two constructors pass a null long-click listener, and the first one also passes no
 * cursor.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

/**
 * A list of events of the multi-event catalogue (rows of the pid table). Each row shows the
 * event's picture and title and carries the event as its tag for the click listeners; an optional
 * header stands above the first row.
 */
public class MultiEventAdapter extends ResourceCursorAdapter {

    private final String header;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;

    /**
     * No cursor yet: rows appear only after one is set with changeCursor or swapCursor, and rows
     * get no long-click handling.
     */
    public MultiEventAdapter(Context context, int layout, String header, View.OnClickListener clickListener) {
        this(context, layout, header, null, clickListener, null);
    }

    public MultiEventAdapter(Context context, int layout, String header, Cursor cursor, View.OnClickListener clickListener) {
        this(context, layout, header, cursor, clickListener, null);
    }

    public MultiEventAdapter(Context context, int layout, String header, Cursor cursor,
                             View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        // Flags 0 means the adapter registers no content observer, so changes to the table show
        // only once a new cursor is set.
        super(context, layout, cursor, 0);
        this.header = header;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A new Event is built for each bind, so the tag always matches the row the view currently
        // shows, even after recycling.
        final Event event = new Event(cursor);
        view.setTag(event);
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        // Setting a non-null long-click listener turns long-clicking on, but setting null does not
        // turn it off, so this line keeps a recycled view from staying long-clickable.
        view.setLongClickable(longClickListener != null);

        ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
        // Layouts without a thumbnail view skip the picture.
        if (imageView != null) {
            // The thumbnail is used when present; an empty or null thumbnail falls back to the
            // full picture URL.
            String image = TextUtils.isEmpty(event.getPictureThumb()) ? event.getPictureUrl() : event.getPictureThumb();
            imageView.setVisibility(View.VISIBLE);
            ImageUtils.ImageLoader.load(imageView, image)
                    .placeholder(ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.GENERIC))
                    .start();
        }

        ((TextView) view.findViewById(R.id.title)).setText(event.getTitle());

        // the header stands above the first row only; recycled rows hide it
        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        if (headerLayout != null) {
            // Clearing first is needed because a recycled view may still hold a header from an
            // earlier bind; rebinding row 0 would otherwise add a second one.
            headerLayout.removeAllViews();
            // With header "Events" and three rows, only the row at cursor position 0 shows the
            // header; an empty or null header hides it on every row.
            if (cursor.getPosition() == 0 && !TextUtils.isEmpty(header)) {
                headerLayout.addView(ViewUtils.HeaderBuilder.of(context, header).setColorKeyPrefix("multievent_").build(),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                headerLayout.setVisibility(View.VISIBLE);
            } else {
                headerLayout.setVisibility(View.GONE);
            }
        }
    }
}
