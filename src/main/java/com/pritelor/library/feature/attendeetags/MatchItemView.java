package com.pritelor.library.feature.attendeetags;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.core.product.Product;
import com.pritelor.library.feature.items.Match;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Base type of the match view. It complies to the required
 * features and has to be implemented if a new type of matches
 * is created
 */
public abstract class MatchItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Selection to which we pass navigation
     */
    protected Nav selection;

    /**
     * Match represented by this view
     */
    protected Match match;

    /**
     * Super constructor that will have to be called from the children
     */
    public MatchItemView(Context context) {
        super(context);
        // initViews runs here, before any subclass constructor body or field initializer, so
        // subclasses cannot rely on their own state in it.
        initialize();
    }

    /**
     * Perform the initialization
     */
    private void initialize() {
        // init views
        initViews();
        // Registered after initViews, so it overrides any click setup done there. Setting a
        // listener also makes the view clickable.
        setOnClickListener(this);
    }

    /**
     * Init views
     */
    protected abstract void initViews();

    /**
     * Bind the values from the bucket into it
     */
    protected abstract void bindContent(Activity activity);

    /**
     * When the clicks happens
     */
    @Override
    public void onClick(View v) {
        // send analytics
        Product.getInstance().getAnalytics().track(new AnalyticsEvent2(
            this.selection.getPath(),
            "Recommendation",
            this.match.getModel().getName()
            ));

        // selection and match come from bind; a click before bind fails on null. The analytics
        // event is logged before the model is handed to ReplaceInfoUtil.
        ReplaceInfoUtil.reloadData(this.match.getModel());
    }

    /**
     * Redefine the rating click listener
     */
    public void setOnRatingClickListener(final RatingClickListener listener) {
        // base implementation doesn't do anything
    }

    /**
     * Bind items from the match
     */
    public void bind(Activity controller, Nav selection, Match match) {
        // correctly record the selection
        this.selection = selection;
        // save the match as well
        this.match = match;
        // make sure we have the proper tag
        this.setTag(this.match.getKind());
        // bind
        this.bindContent(controller);
    }

    /**
     * Return current match
     */
    public Match getMatch() {
        return match;
    }

    /**
     * Provides mechanism for the button click in the view to be consumed in a parent object
     */
    public interface RatingClickListener {

        /**
         * When an item's rating has been clicked
         */
        void onRatingClick(MatchItemView matchItemView);

    }
}
