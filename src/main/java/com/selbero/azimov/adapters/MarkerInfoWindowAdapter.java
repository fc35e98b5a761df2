package com.selbero.azimov.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.util.ImageCache;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

/**
 * Adapter for transforming map information into a pop-up box
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    // views
    private final View infoView;

    // refresh the marker only once after the venue image has loaded
    private boolean needsRefresh = true;

    /**
     * Constructor
     *
     * @param parent the parent {@link ViewGroup} layout
     */
    public MarkerInfoWindowAdapter(ViewGroup parent) {
        // Inflated once and reused for every marker, so populate must set or hide each field it
        // touches; the parent only supplies layout params since attachToRoot is false.
        infoView = LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.marker_info_window, parent, false);
    }

    @Override
    public View getInfoContents(final Marker marker) {
        // The same view instance is returned every time, so it shows whatever the last populate
        // call wrote.
        populate(marker, infoView);
        return infoView;
    }

    /**
     * Populates a view with data from a marker
     *
     * @param marker   the marker for which to show detail
     * @param infoView the view to populate
     */
    private void populate(final Marker marker, View infoView) {
        // views
        final ImageView image = (ImageView) infoView.findViewById(R.id.marker_info_window_image);
        TextView title = (TextView) infoView.findViewById(R.id.marker_info_window_title);
        TextView subtitle = (TextView) infoView.findViewById(R.id.marker_info_window_subtitle);

        // get the marker data
        MarkerTag markerTag = parseTag(marker);
        // validate
        if (markerTag == null) {
            // A tag that does not split into exactly three parts leaves the view as the previous
            // marker left it. A hyphen inside any part also gives more than three parts, so that
            // tag is rejected here too.
            return;
        }

        // venue
        if (markerTag.type == MarkerTag.MarkerType.VENUE) {
            // venue
            final Venue venue = new Venue(markerTag.id);

            // image
            final String url = venue.getImageUrl(Controller.getAppContext());
            // A null or empty URL goes to the placeholder branch.
            if (!TextUtils.isEmpty(url)) {
                // is the image cached?
                if (!ImageCache.getInstance().contains(url)) {
                    // load
                    needsRefresh = true;
                    ImageUtils.ImageLoader.load(image, url)
                            .placeholder(ViewUtils.getPlaceholderDrawable(Controller.getAppContext(), ViewUtils.PlaceholderType.VENUE))
                            .listener(new FinishListener() {
                                // The listener runs once the load finishes, whether or not it
                                // succeeded.
                                @Override
                                public void onFinish(Boolean success) {
                                    // refresh the marker after loading the image
                                    if (needsRefresh && Boolean.TRUE.equals(success)) {
                                        // The flag is cleared before showInfoWindow() is called and is set
                                        // again each time populate starts an uncached load, so
                                        // every successful uncached load triggers showInfoWindow() once.
                                        needsRefresh = false;
                                        marker.showInfoWindow();
                                    }
                                }
                            }).start();
                } else {
                    // load from cache
                    ImageUtils.ImageLoader.load(image, url)
                            .start();
                }

            } else {
                image.setImageDrawable(ViewUtils.getPlaceholderDrawable(Controller.getAppContext(), ViewUtils.PlaceholderType.VENUE));
            }

            // set invariant info
            title.setText(marker.getTitle());

            // check event count
            int count = venue.countEvents(true);
            // A positive event count wins over the venue subtitle. The count is passed twice: once
            // to pick the plural form and once as the format argument.
            if (count > 0) {
                // show events count
                String eventCount = Controller.getAppContext().getResources().getQuantityString(R.plurals.x_events, count, count);
                // Visibility is restored because an earlier marker may have left the shared
                // subtitle GONE.
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(eventCount);
            } else {
                // check subtitle
                String venueSubtitle = venue.getSubtitle();
                if (!TextUtils.isEmpty(venueSubtitle)) {
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(venueSubtitle);
                } else {
                    // hide
                    subtitle.setVisibility(View.GONE);
                }
            }
        } else if (markerTag.type == MarkerTag.MarkerType.USER_PIN) {
            // user pin
            image.setImageDrawable(ContextCompat.getDrawable(Controller.getAppContext(), R.drawable.app_icon));
            // Tag types other than VENUE and USER_PIN fall through both branches and change
            // nothing.
            title.setText(marker.getTitle());
            subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns null; all marker content is built in getInfoContents().
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Parses a marker {@link Marker} tag
     *
     * @param marker the map marker
     * @return the parsed tag
     */
    protected MarkerTag parseTag(Marker marker) {
        // split data from tag
        String[] parts = marker.getSnippet().split("-");
        // validate
        return parts.length == 3 ? new MarkerTag(parts[0], parts[1], parts[2]) : null;
    }

    /**
     * Container class for tag data
     */
    public static class MarkerTag {
        /**
         * Possible marker types
         */
        public static enum MarkerType { VENUE, USER_PIN }

        // id
        public long id;
        // marker type
        public MarkerType type;
        // extra
        public String extra;

        /**
         * Matching against the enum names is case-sensitive. Any other tag leaves type null.
         */
        MarkerTag(String tag, String id) {
            // marker type
            if (tag.equals(MarkerType.VENUE.name())) {
                this.type = MarkerType.VENUE;
            } else if (tag.equals(MarkerType.USER_PIN.name())) {
                this.type = MarkerType.USER_PIN;
            }
            // id
            int tagId = 0;
            // A non-numeric id, or one outside int range, gives 0 instead of throwing.
            try {
                tagId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
            }
            this.id = tagId;
        }

        /**
         * Used by parseTag. For example, "VENUE-12-x" gives type VENUE, id 12 and extra "x".
         */
        MarkerTag(String tag, String id, String info) {
            this(tag, id);
            this.extra = info;
        }
    }

}
