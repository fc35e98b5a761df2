package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.util.TextStyler;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

/**
 * Customized event adapter for showing a venue
 * if place and time layout is enabled
 */
public class VenueEventAdapter extends PastEventCursorAdapter {

    // show the venue
    private boolean showVenue;

    /**
     * Constructor for a cursor
     */
    public VenueEventAdapter(androidx.fragment.app.FragmentActivity activity, View.OnClickListener clickListener) {
        // The superclass passes a null cursor. The friends count is turned off for every row.
        super(activity, clickListener);
        // hide the friends count
        super.showFriendsCount = false;
    }

    /**
     * Sets show venue flag
     */
    public void setShowVenue(boolean show) {
        // Also reads the app setting at call time. Call this before rows bind, because the layout
        // choice and bindName depend on it.
        showVenue = show && !AppSettings.isTimeAndPlaceVenueHidden();
    }

    /**
     * Returns the show venue flag
     */
    public boolean isShowVenue() {
        return showVenue;
    }

    @Override
    protected int getLayoutIdForCursor(Cursor cursor) {
        // The venue layout is used only while showVenue is set; otherwise the layout comes from
        // the superclass.
        if (showVenue) {
            return R.layout.time_and_place_row;
        }
        return super.getLayoutIdForCursor(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // make the event content non-clickable
        View eventView = view.findViewById(R.id.content_layout);
        // Runs after super.bindView, so it overrides any click handling the superclass set on the
        // event content.
        eventView.setOnClickListener(null);
        eventView.setClickable(false);

        // check if we need to show the venue
        if (showVenue) {
            // The venue views are looked up only here, because they are expected in
            // time_and_place_row.
            View timeContainer = view.findViewById(R.id.venue_content_layout);
            // apply venue color
            TextStyler.apply((TextView) view.findViewById(R.id.venue_title));

            // apply default background
            Drawable backgroundDrawable = getRowBackground(context);
            if (backgroundDrawable != null) {
                // Without a default drawable, the container keeps its current background.
                ResourceUtils.setBackground(timeContainer, backgroundDrawable);
            }

            // tag with id
            long venueId = cursor.getLong(Event2.getProjection().indexOf("venue.serial"));
            // The venue serial becomes the container's tag, which clickListener receives.
            timeContainer.setTag(venueId);

            FavoriteView fav = (FavoriteView) view.findViewById(R.id.venue_favorite);
            // The venue is built and loaded on every bind.
            Venue venue = new Venue(venueId);
            venue.getName();
            fav.bind(venue, "", activity, AppSettings.getValue("venue"));

            // register the click listener on the proper view
            timeContainer.setOnClickListener(clickListener);
            // Row clicks go only to the venue container.
            timeContainer.setClickable(true);
        }
    }

    /**
     * Shows the event date range in the name view
     *
     * @param event
     * @param timeDisplay
     * @param cache
     */
    @Override
    protected void bindDate(Event2 event, String timeDisplay, ViewCache cache) {
        // day invariant format
        String dateString = Event2.formatDateRange(event.getStartDate(), event.getStopDate(), timeDisplay);
        // The date range is written into the name view; bindName never writes the name, so that
        // view shows the date.
        setText((TextView) cache.getView(R.id.name), dateString);
    }

    /**
     * The name argument is not used.
     */
    @Override
    protected void bindName(ViewCache viewCache, String name) {
        // hide the date
        setVisible(viewCache.getView(R.id.date), false);

        // hide the entire row
        if (!showVenue) {
            // Without the venue, the whole date row is hidden.
            setVisible(viewCache.getView(R.id.ll_date_row), false);
        }
    }

    /**
     * The subtitle will not be displayed so we use this method
     * to bind the venue title
     *
     * @param viewCache
     * @param subtitle
     * @param venueName
     * @param venueImage
     */
    @Override
    protected void bindSubtitle(RestrictionManager.RestrictionState restriction, ViewCache viewCache, Context context, String subtitle, String venueName, String venueImage) {
        // hide the subtitle
        setVisible(viewCache.getView(R.id.subtitle), false);

        // check if we need to show the venue
        if (showVenue) {

            // refresh title
            if (!TextUtils.isEmpty(venueName)) {
                // The venue block is filled only when there is a venue name; otherwise the whole
                // venue layout is hidden.
                setVisible(viewCache.getView(R.id.venue_content_layout), true);
                TextView tvVenue = (TextView) viewCache.getView(R.id.venue_title);
                setText(tvVenue, venueName);

                // load venue picture
                if (AppSettings.isVenueThumbnailEnabled() && !TextUtils.isEmpty(venueImage)) {
                    // The thumbnail loads only when the setting is on and the URL is non-empty;
                    // otherwise it is left untouched.
                    bindImage((AzimovImageView) viewCache.getView(R.id.venue_thumbnail), venueImage, ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.VENUE));
                }
                // apply color
                applyTextColor(tvVenue);
            } else {
                // hide the venue
                setVisible(viewCache.getView(R.id.venue_content_layout), false);
            }
        }
    }
}
