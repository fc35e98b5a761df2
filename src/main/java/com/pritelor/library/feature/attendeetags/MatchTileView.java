package com.pritelor.library.feature.attendeetags;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.items.TileItem;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.view.FavoriteView;

/**
 * A view that features a picture with various
 * options to be rendered on top of it
 */
public class MatchTileView extends MatchItemView {

    /**
     * Text view that shows the time part of the event
     */
    private TextView timeView;

    /**
     * Shows venue text
     */
    private TextView venueView;

    /**
     * Image to display the picture
     */
    private ImageView image;

    /**
     * Bottom title view
     */
    private TextView title;

    /**
     * Bottom subtitle view
     */
    private TextView subtitle;

    /**
     * Top view that shows the phrase on to of the image
     */
    private TextView phrase;

    /**
     * Button that allow to set rating/favorite to the model behind the scenes
     */
    private FavoriteView favorite;

    /**
     * Color divider view at the top
     */
    private View colorDivider;

    /**
     * Store a parsed image aspect ratio
     */
    private double aspectRatio;

    /**
     * Default constructor
     *
     * @param context a non-null Android context
     */
    public MatchTileView(Context context) {
        super(context);
    }

    /**
     * Init all the views once
     */
    @Override
    protected void initViews() {
        // This runs from the MatchItemView constructor, before this class's constructor body.
        // Fields assigned here must not get initializers, which would run later and overwrite
        // them. The lookups below rely on the ids in match_tile.
        LayoutInflater.from(getContext()).inflate(R.layout.match_tile, this, true);
        image = (ImageView) findViewById(R.id.iv_image);

        timeView = (TextView) findViewById(R.id.txt_time);
        title = (TextView) findViewById(R.id.txt_title);
        subtitle = (TextView) findViewById(R.id.txt_subtitle);
        venueView = (TextView) findViewById(R.id.txt_venue);
        phrase = (TextView) findViewById(R.id.txt_phrase);
        favorite = (FavoriteView) findViewById(R.id.favorite);
        colorDivider = findViewById(R.id.view_color_divider);


        // perform global init
        initialize();
    }

    /**
     * Perform the initializing of the class
     */
    private void initialize() {
        int pad = AppUtil.dimensToPx(4);
        setPadding(pad, pad, pad, pad);

        // check if phrase is on
        if (ThemeManager.resolveBoolean("matches_tile_show_phrase", true)) {
            // The same key gates the phrase text in bindContent, so the view is either styled and
            // filled or GONE.
            phrase.setBackgroundResource(R.color.match_tile_phrase_bg);
            phrase.setTextColor(ContextCompat.getColor(getContext(), R.color.match_tile_phrase_text));
        } else {
            phrase.setVisibility(View.GONE);
        }

        // read the ratio, cache for future
        aspectRatio = parseAspectRatio(ThemeManager.getString("matches_tile_fixed_ratio"));

    }

    /**
     * Return aspect ratio from given string
     *
     * @param ratio - the ratio to parse
     * @return the ratio, or 1 when it cannot be parsed
     */
    public double parseAspectRatio(String ratio) {
        // Only digits:digits is accepted. "16:9" gives about 1.78 and "3:4" gives 0.75; null,
        // empty or any other format gives 1. A zero height part passes the pattern and yields
        // Infinity, which makes the measured height 0.
        double aspectRatio = 1;
        if (!TextUtils.isEmpty(ratio) && ratio.matches("\\d+:\\d+")) {
            String[] parts = ratio.split(":");
            aspectRatio = Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
        }
        return aspectRatio;
    }

    /**
     * Get the associated match tile
     */
    @Override
    public TileItem getMatch() {
        // Throws ClassCastException when bound to a match that is not a TileItem.
        return (TileItem) super.getMatch();
    }

    /**
     * Bind the values from the bucket into it
     */
    @Override
    protected void bindContent(Activity activity) {
        // load image
        loadImage();

        // bind strings
        title.setText(this.match.getName());
        // don't show phrase when phrase layer is off
        if (ThemeManager.resolveBoolean("matches_tile_show_phrase", true)) {
            // also render phrase
            phrase.setText(getMatch().getLabel());
        }

        colorDivider.setBackgroundColor(getMatch().getColor());

        // some type-specific binding
        DataObject model = this.match.getModel();

        // model is used without a null check, so every bound match needs one.
        subtitle.setText(model.getSubtitle());

        // check for favorite
        if (ThemeManager.resolveBoolean("matches_tile_show_favorite", true)) {
            // configure the self one
            favorite.bind(model, "", activity, false);
        }

        // for events, only for the tiles with weight other than 1
        if (this.match.getWeight() != 1 && model instanceof Event2) {
            // Weight 1 tiles are drawn square (see onMeasure), so they never show time or venue.
            bindSchedule((Event2) model);
        } else {
            // try to hide
            timeView.setVisibility(GONE);
            // hide venue label
            venueView.setVisibility(GONE);
        }
    }

    /**
     * Load image from the given match
     */
    private void loadImage() {
        // get color
        int color = ThemeManager.getColor(Controller.getAppContext(), R.color.match_tile_bg_placeholder);
        // create drawable
        ColorDrawable colorDrawable = new ColorDrawable(color);

        // if there needs to be a picture
        if (ThemeManager.resolveBoolean("matches_tile_show_picture", true)) {
            // load the image from the match
            ImageUtils.ImageLoader.load(image, this.match.getPictureUrl())
                    .placeholder(colorDrawable)
                    .start();
        } else {
            // use just color
            ResourceUtils.setImage(image, colorDrawable);
        }
    }

    /**
     * Bind the schedule value from event to the view
     */
    private void bindSchedule(Event2 event) {
        // Time defaults to shown; venue below defaults to hidden.
        if (ThemeManager.resolveBoolean("matches_tile_show_time", true)) {
            // get the time and date
            String dateTime = Event2.formatDateRange(
                    event.getStartDate(),
                    event.getStopDate(),
                    event.getTimeDisplay());
            // set the time to the view
            timeView.setText(dateTime);
            // make sure it's visible
            timeView.setVisibility(VISIBLE);
        } else {
            // if hidden - everything is hidden
            timeView.setVisibility(GONE);
        }

        // time and venue views
        if (ThemeManager.resolveBoolean("matches_tile_show_venue", false)) {
            // hidden unless a venue name is found below
            venueView.setVisibility(GONE);
            // also - show the venue
            if (event.getVenueId() != -1) {
                // A venue id of -1 is skipped, and so is an empty venue name.
                Venue venue = new Venue(event.getVenueId());
                String venueStr = venue.getName();
                // if it's not empty - update the venue
                if (AppUtil.isNotEmpty(venueStr)) {
                    venueView.setText(venueStr);
                    // make visible
                    venueView.setVisibility(VISIBLE);
                }
            }
        } else {
            // hide the view
            venueView.setVisibility(GONE);
        }

    }


    /**
     * match is read here, so bind must run before the first measure pass. Weight 1 tiles are
     * square; others get width / aspectRatio. Example: 600 px wide at 16:9 gives 337 px high,
     * truncated from 337.5.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        // the params for the height
        int heightParams;

        // honor the theme setting on fixed aspect ratio for the height
        if (match.getWeight() == 1) {
            // square tile
            heightParams = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY);
        } else {
            // height follows the width and the aspect ratio
            heightParams = MeasureSpec.makeMeasureSpec((int) (w / aspectRatio), MeasureSpec.EXACTLY);
        }

        // call super with uniform fixed dimensions
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                heightParams
        );
    }
}
