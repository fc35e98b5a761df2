/*
 * Customises past-event row binding for venue lists. Depending on a setting, each row's content
 * view is tagged with either the venue serial or the row id. The filter object decides which view
 * shows what: when no filter is given or the venue name matches it, the date range goes into the
 * name view and the date view is hidden. Otherwise the name and date each go to their own view.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.ViewCache;

/**
 * Adapter for Venue.
 */
public class VenueRowAdapter extends PastEventCursorAdapter {

    protected final DataObject filter;

    public VenueRowAdapter(final androidx.fragment.app.FragmentActivity activity,
            final DataObject filter,
            final View.OnClickListener onClickListener) {
        super(activity, onClickListener);
        // Friend counts are switched off for venue rows.
        showFriendsCount = false;
        this.filter = filter;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        long t;
        // The setting decides whether the content view tag carries the venue serial or the row's
        // _id, both located through the Event2 projection.
        if (AppSettings.useVenueSerial()) {
            t = cursor.getLong(Event2.getProjection().indexOf("venue.serial"));
        } else {
            t = cursor.getLong(Event2.getProjection().indexOf("_id"));
        }
        getContentView(view).setTag(t);
    }

    @Override
    protected void bindName(ViewCache holder, final String name) {
        TextView date = (TextView) holder.getView(R.id.date);
        TextView nameView = (TextView) holder.getView(R.id.name);

        // On a match the name view is left for bindDate to fill with the date range, and the date
        // view is hidden.
        boolean matchFilter = matchesFilter(name);
        if (!matchFilter) {
            setText(nameView, name);
        }

        setVisible(date, !matchFilter);
    }

    /**
     * Return true if this venue should not show any indicator because it is matched by a filter
     */
    private boolean matchesFilter(final String name) {
        // A null filter or a null name counts as a match, so with no filter every row puts its
        // date in the name view.
        return this.filter == null ||
                name == null ||
                name.equals(filter.getName());
    }

    /**
     * binds date
     */
    @Override
    protected void bindDate(Event2 event, String timeDisplay, ViewCache holder) {
        String eventDate =
                Event2.formatDateRange(event.getStartDate(), event.getStopDate(), timeDisplay);


        // get the view that should display the text
        int dateTextViewId;
        // Mirrors bindName's choice, but tests the event's venue name rather than the name passed
        // to bindName.
        if (matchesFilter(event.getVenueName())) {
            dateTextViewId = R.id.name;
        } else {
            dateTextViewId = R.id.date;
        }

        TextView dateTextView = (TextView) holder.getView(dateTextViewId);
        setText(dateTextView, eventDate);
    }

    @Override
    protected void bindThumbnail(final Context context, ViewCache holder, String pictureUrl) {
        // thumbnail
        boolean showThumbnails = AppSettings.showThumbnails();
        View thumbContainer = holder.getView(R.id.thumbnail_layout);
        // The whole thumbnail container follows the setting, and the image is bound only when it
        // is shown.
        setVisible(thumbContainer, showThumbnails);
        if(showThumbnails) {
            ImageView thumbnailView = (ImageView) holder.getView(R.id.thumbnail);
            bindImage(thumbnailView,
                    pictureUrl,
                    ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.EVENT));
        }
    }
}
