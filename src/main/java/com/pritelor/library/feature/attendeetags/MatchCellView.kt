/*
 * Renders one match as a cell. initViews inflates the match_cell layout and caches its child views
 * in the lateinit fields, and bindContent then fills them from the bound match and its model, with
 * one bind step per view. Which views show depends on the model's concrete type, the subtype
 * passed in and the CellConfig flags. Every bind step sets visibility in both branches, so binding
 * the view again never keeps a state left by an earlier match. initViews must have run before
 * bindContent or setOnRatingClickListener, because both read the lateinit fields.
 */
package com.pritelor.library.feature.attendeetags

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.product.Product
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.screen.CellConfig
import com.pritelor.library.feature.recommendations.screen.FeatureComponent
import com.pritelor.library.feature.items.CellViewModel
import com.selbero.azimov.Controller
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.model2.Event2
import com.selbero.azimov.model2.EventType
import com.selbero.azimov.model2.Venue
import com.selbero.azimov.util.ImageUtils
import com.selbero.azimov.util.ViewUtils
import com.selbero.azimov.view.FavoriteView

/**
 * View for a cell in a Matches format
 **/
open class MatchCellView
/**
 * JvmOverloads gives Java callers constructors without subtype or config. The default config is
 * read from the Product singleton's FeatureComponent screen on each construction.
 */
@JvmOverloads
constructor(context: Context,
            protected val subtype: String? = null,
            protected val config: CellConfig = Product.getInstance().getScreen(FeatureComponent::class.java).cellConfig) : MatchItemView(context) {

    // Read once from config at construction. A subtype listed here shows a thumbnail for EventType
    // models.
    protected val entityThumbnailSubtypes: List<String> = config.entityThumbnailSubtypes

    // A null subtype never matches, because the list holds only non-null strings.
    protected val ratingSubtypes: List<String> = config.ratingSubtypes

    protected lateinit var favoriteView: FavoriteView
    protected lateinit var ivImage: ImageView
    protected lateinit var tvTime: TextView
    protected lateinit var tvTitle: TextView
    protected lateinit var tvSubtitle: TextView
    protected lateinit var tvVenue: TextView
    protected lateinit var tvPhrase: TextView
    protected lateinit var ivRating: ImageView

    override fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.match_cell, this, true)

        favoriteView = findViewById<View>(R.id.favorite) as FavoriteView
        ivImage = findViewById<View>(R.id.iv_image) as ImageView
        tvTime = findViewById<View>(R.id.tv_time) as TextView
        tvTitle = findViewById<View>(R.id.tv_title) as TextView
        tvSubtitle = findViewById<View>(R.id.tv_subtitle) as TextView
        tvVenue = findViewById<View>(R.id.tv_venue) as TextView
        tvPhrase = findViewById<View>(R.id.tv_phrase) as TextView
        ivRating = findViewById<View>(R.id.iv_rating) as ImageView
    }

    override fun bindContent(activity: Activity) {
        val dataObject = match.model

        bindFavorite(activity, dataObject)
        bindImage(activity, dataObject)
        bindTime(activity, dataObject)
        bindTitle(activity)
        bindSubtitle(activity, dataObject)
        bindVenue(activity, dataObject)
        bindPhrase(activity)
        bindRating(activity)
    }

    protected open fun bindFavorite(activity: Activity, dataObject: DataObject) {
        if (this.config.isFavoriteEnabled) {
            favoriteView.bind(dataObject, "", activity, false)
        }
    }

    protected open fun bindImage(activity: Activity, dataObject: DataObject) {
        // Event2 models never show an image, and EventType models show one only when the subtype
        // is listed in entityThumbnailSubtypes. Every other model type shows one. For example, an
        // EventType with a null subtype gets GONE.
        val showImage: Boolean = if (dataObject is Event2) {
            false
        } else if (dataObject is EventType) {
            entityThumbnailSubtypes.contains(subtype)
        } else {
            true
        }

        if (showImage) {
            ivImage.visibility = View.VISIBLE

            // The placeholder is chosen by the model's display group and is shown while the
            // picture at match.pictureUrl loads.
            val placeholderDrawable = ViewUtils.getPlaceholderDrawable(Controller.getAppContext(), match.model.displayGroup)

            ImageUtils.ImageLoader.load(ivImage, match.pictureUrl)
                    .placeholder(placeholderDrawable)
                    .start()
        } else {
            ivImage.visibility = View.GONE
        }
    }

    protected open fun bindTime(activity: Activity, dataObject: DataObject) {
        // The time range needs an Event2 for its start, stop and display fields, and config can
        // still switch it off.
        if (dataObject is Event2 && this.config.isTimeVisible) {
            tvTime.text = Event2.formatDateRange(dataObject.startDate, dataObject.stopDate, dataObject.timeDisplay)
            tvTime.visibility = View.VISIBLE
        } else {
            tvTime.visibility = View.GONE
        }
    }

    protected open fun bindTitle(activity: Activity) {
        tvTitle.text = match.name
    }

    protected open fun bindSubtitle(activity: Activity, dataObject: DataObject) {
        // The safe call yields null for a null subtitle, and null != false is true. So a null or
        // blank subtitle hides the view, while one such as "Room A" is shown.
        if (dataObject.subtitle?.isBlank() != false) {
            tvSubtitle.visibility = View.GONE
        } else {
            tvSubtitle.text = dataObject.subtitle
            tvSubtitle.visibility = View.VISIBLE
        }
    }

    protected open fun bindVenue(activity: Activity, dataObject: DataObject) {
        // A venueId of -1 counts as no venue. Otherwise a Venue is built from the id, and a null
        // or blank name still hides the view.
        if (dataObject is Event2 && this.config.isVenueVisible && dataObject.venueId != -1L) {
            val venue = Venue(dataObject.venueId)
            val venueText = venue.name
            if (venueText != null && !venueText.isBlank()) {
                tvVenue.text = venueText
                tvVenue.visibility = View.VISIBLE
            } else {
                tvVenue.visibility = View.GONE
            }
        } else {
            tvVenue.visibility = View.GONE
        }
    }

    protected open fun bindPhrase(activity: Activity) {
        if (config.isPhraseVisible) {
            // getMatch() is the overridden cast, so the label comes from CellViewModel.
            tvPhrase.text = getMatch().label
            tvPhrase.visibility = View.VISIBLE
        } else {
            tvPhrase.visibility = View.GONE
        }
    }

    protected open fun bindRating(activity: Activity) {
        if (ratingSubtypes.contains(subtype)) {
            ivRating.setImageDrawable(config.ratingDrawable)
            ivRating.visibility = View.VISIBLE
        } else {
            ivRating.visibility = View.GONE
        }
    }

    // Throws ClassCastException if the bound match is not a CellViewModel.
    override fun getMatch(): CellViewModel {
        return super.getMatch() as CellViewModel
    }

    override fun setOnRatingClickListener(listener: MatchItemView.RatingClickListener?) {
        // A null listener leaves clicks doing nothing. A non-null one receives this cell view
        // rather than the clicked icon.
        ivRating.setOnClickListener({
            listener?.onRatingClick(this@MatchCellView)
        })
    }

}
